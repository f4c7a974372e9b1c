/*
 * Runs TencentImHelper.syncAll on the IntentService worker thread for each intent, without reading
 * the intent's contents.
 */
package com.elviro.annetconsultation.tencent;

import android.app.IntentService;
import android.content.Intent;

public class IMIntentService extends IntentService {

    public IMIntentService() {
        super("IMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TencentImHelper.syncAll();
    }
}
