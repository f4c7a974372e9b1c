// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): see SpeechUtility. A result is the JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
