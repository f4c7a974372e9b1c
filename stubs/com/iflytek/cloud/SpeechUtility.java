// Stand-in for iFlytek's speech SDK (com.iflytek.cloud, vendor Msc.jar, served by no registry): speech
// recognition is an outside service, so this only lets the code run. Members as the app calls them.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Keeps the app id parameters; there is no engine to start here. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
