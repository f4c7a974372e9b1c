/*
 * Acts on the outcome of a certificate request step. With what 1, it starts UpdateSealTask on a
 * new worker thread, passing the returned data as a string. With any other code, it writes an
 * error code and msg.obj as the message into SessionStore.sessionData. It then sends 2110 through
 * AuthResults to the activity's handler.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;

import app.auth.task.UpdateSealTask;
import app.pin.ui.AuthResults;
import app.ui.intent.SessionStore;

final class CertRequestHandler extends Handler {
    private SignetCossApiActivity activity;

    CertRequestHandler(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            String backData = String.valueOf(msg.obj);
            // The thread is kept in the static workerThread field, replacing any earlier
            // reference.
            SignetCossApiActivity.workerThread = new Thread(new UpdateSealTask(this.activity, this.activity.handler, backData));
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
