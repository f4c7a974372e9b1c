// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): see SpeechUtility.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
