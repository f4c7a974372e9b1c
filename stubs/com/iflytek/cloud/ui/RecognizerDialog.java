// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.ui): see com.iflytek.cloud.SpeechUtility. The SDK's
// dictation dialog; with no recognition service here, showing it reports that no engine is available.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onError(new SpeechError(SpeechError.ERROR_ENGINE_NOT_SUPPORTED, "语音识别服务不可用"));
        }
    }
}
