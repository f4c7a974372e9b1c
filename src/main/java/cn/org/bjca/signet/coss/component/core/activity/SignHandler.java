/*
 * Acts on the value returned by a sign or activation step. With what 1, request codes 1003 and
 * 1004 store the value as the active code and start RegisterTask2. Codes 1008, 1009 and 3002 store
 * it as the sign id and start LoginTask; any other request code does nothing. With what -1, the
 * error code is saved, a message is chosen, and the flow ends through the callback.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;

import app.auth.task.LoginTask;
import app.auth.task.RegisterTask2;
import app.ui.intent.SessionStore;

final class SignHandler extends Handler {

    private SignetCossApiActivity activity;

    SignHandler(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            String activeCode = String.valueOf(msg.obj);
            if (this.activity.reqCode != 1003 && this.activity.reqCode != 1004) {
                // reqCode is changed on the activity before the task starts, so later readers see
                // the new value: 1008 and 1009 become 3001, and 3002 becomes 3003.
                if (this.activity.reqCode == 1009 || this.activity.reqCode == 1008 || this.activity.reqCode == 3002) {
                    if (this.activity.reqCode == 1009 || this.activity.reqCode == 1008) {
                        this.activity.reqCode = 3001;
                    }

                    if (this.activity.reqCode == 3002) {
                        this.activity.reqCode = 3003;
                    }

                    this.activity.extras.putString("BUNDLE_KEY_SIGN_ID", activeCode);
                    // The new thread replaces the static workerThread reference.
                    SignetCossApiActivity.workerThread = new Thread(new LoginTask(this.activity, this.activity.handler));
                    SignetCossApiActivity.workerThread.start();
                }
            } else {
                this.activity.extras.putString("BUNDLE_KEY_ACTIVE_CODE", activeCode);
                SignetCossApiActivity.workerThread = new Thread(new RegisterTask2(this.activity, this.activity.handler, this.activity.extras));
                SignetCossApiActivity.workerThread.start();
            }
        } else if (msg.what == -1) {
            // ERR_CODE is stored as the raw msg.obj, while the comparison below uses its string
            // form.
            SessionStore.sessionData.put("ERR_CODE", msg.obj);
            String errCode= String.valueOf(msg.obj);
            // Code 0x11000001 gets "user cancelled the operation"; any other code asks the user to
            // make sure the camera works and its permission is granted.
            SessionStore.sessionData.put("ERR_MSG",errCode.equalsIgnoreCase("0x11000001")?"用户取消操作":"请保证相机功能正常且权限开启");
            SignetCossApiActivity.callback.onFinish();
            this.activity.finish();
        }
    }
}
