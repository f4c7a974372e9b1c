// Stand-in for the Sangfor SSL-VPN SDK (com.sangfor.ssl): see IConstants.
package com.sangfor.ssl;

import com.sangfor.ssl.common.ErrorCode;

public interface LoginResultListener {
    void onLoginFailed(ErrorCode errorCode, String errorMessage);

    void onLoginProcess(int step, BaseMessage message);

    void onLoginSuccess();
}
