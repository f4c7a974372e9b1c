// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): see SpeechUtility.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** The SDK's code for "no engine / service not reachable". */
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21001;
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + ".(错误码:" + errorCode + ")" : getMessage();
    }

    @Override
    public String toString() {
        return getPlainDescription(true);
    }
}
