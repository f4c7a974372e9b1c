/*
 * Acts on the outcome of a retried certificate request exactly as CertRequestHandler does. With
 * what 1, it starts UpdateSealTask with the returned active code on a new worker thread. Otherwise
 * it records an error code and message in the session and sends 2110 to the activity's handler.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;

import app.auth.task.UpdateSealTask;
import app.pin.ui.AuthResults;
import app.ui.intent.SessionStore;

final class CertRequestRetryHandler extends Handler {
    private SignetCossApiActivity activity;

    CertRequestRetryHandler(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            String activeCode = String.valueOf(msg.obj);

            // Replaces the static workerThread reference with the new thread before starting it.
            SignetCossApiActivity.workerThread = new Thread(new UpdateSealTask(this.activity, this.activity.handler, activeCode));
            SignetCossApiActivity.workerThread.start();
        } else if (msg.what == -2) {
            SessionStore.sessionData.put("ERR_CODE", "0x11000001");
            SessionStore.sessionData.put("ERR_MSG", String.valueOf(msg.obj));
            AuthResults.sendMessage(2110, null, this.activity.handler);
        } else {
            SessionStore.sessionData.put("ERR_CODE", "0x12200000");
            SessionStore.sessionData.put("ERR_MSG", String.valueOf(msg.obj));
            AuthResults.sendMessage(2110, null, this.activity.handler);
        }

    }
}
