/*
 * Dispatches the activity's message codes. Each code either ends the flow or forwards to the next
 * step of the activity. Ending means writing ERR_CODE and ERR_MSG into SessionStore where needed,
 * calling the static callback's onFinish, and finishing the activity. The session values are
 * written before onFinish so they are already in place when it runs. Codes 2110 and 2111 write
 * nothing, so they report whatever an earlier step stored. Codes not listed are ignored.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.ui.intent.SessionStore;

final class MainMessageHandler extends Handler {
    /**
     * Package-visible so InputPhoneRunnable can reach the activity's web view.
     */
    final SignetCossApiActivity activity;

    MainMessageHandler(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2110:
                // A missing callback is only logged; the activity still finishes.
                if (SignetCossApiActivity.callback != null) {
                    SignetCossApiActivity.callback.onFinish();
                } else {
                    Log.e("CertSdk", "MSG_ACTIVITY_FINISH---baseCallBack is null");
                }
                this.activity.finish();
                break;
            case 2111:
                if (SignetCossApiActivity.callback != null) {
                    SignetCossApiActivity.callback.onFinish();
                } else {
                    Log.e("CertSdk", "MSG_THREAD_REQ_FAIL---baseCallBack is null");
                }
                this.activity.finish();
                break;
            // Several codes only forward to static steps of the activity; 2023 and 2114
            // reach the same one.
            case 2112:
                SignetCossApiActivity.handleNetworkReady(this.activity);
                break;
            case 2114:
                SignetCossApiActivity.showWebPage(this.activity);
                break;
            case 2115:
                // Records the cancel result ("user cancelled the operation") before notifying the
                // callback.
                SessionStore.sessionData.put("ERR_CODE", "0x11000001");
                SessionStore.sessionData.put("ERR_MSG", "用户取消操作");
                if (SignetCossApiActivity.callback != null) {
                    SignetCossApiActivity.callback.onFinish();
                } else {
                    Log.e("CertSdk", "MSG_USER_CANCEL---baseCallBack is null");
                }

                this.activity.finish();
                break;
            case 2116:
                SignetCossApiActivity.handleCertReady(this.activity);
                break;
            case 2117:
                SignetCossApiActivity.runBusinessRequest(this.activity);
                break;
            case 2118:
                SignetCossApiActivity.requestUserPin(this.activity);
                break;
            case 2119:
                this.activity.submitPin(String.valueOf(msg.obj));
                break;
            case 2020:
                // Records the success code and message, then notifies the callback and finishes.
                SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                SessionStore.sessionData.put("ERR_MSG", "成功");
                if (SignetCossApiActivity.callback != null) {
                    SignetCossApiActivity.callback.onFinish();
                } else {
                    Log.e("CertSdk", "MSG_SIGNDATA_FINISH_SUCCESS---baseCallBack is null");
                }

                this.activity.finish();
                break;
            case 2021:
                this.activity.startCertRequest();
                break;
            case 2022:
                SessionStore.sessionData.put("ERR_CODE", "0x00000000");
                SessionStore.sessionData.put("ERR_MSG", "成功");
                if (SignetCossApiActivity.callback != null) {
                    SignetCossApiActivity.callback.onFinish();
                } else {
                    Log.e("CertSdk", "MSG_SET_FINGER_SUCCESS---baseCallBack is null");
                }

                this.activity.finish();
                break;
            case 2023:
                SignetCossApiActivity.showWebPage(this.activity);
                break;
            case 2024:
                SignetCossApiActivity.startIdentityCheck(this.activity);
                break;
            case 2025:
                // The page load is queued on the web view's thread through InputPhoneRunnable.
                this.activity.webView.post(new InputPhoneRunnable(this));
                break;
            case 2026:
                // Records the same cancel result as 2115 and notifies the callback, but does not
                // finish the activity.
                SessionStore.sessionData.put("ERR_CODE", "0x11000001");
                SessionStore.sessionData.put("ERR_MSG", "用户取消操作");
                if (SignetCossApiActivity.callback != null) {
                    SignetCossApiActivity.callback.onFinish();
                } else {
                    Log.e("CertSdk", "MSG_PERMISSION_DENIED---baseCallBack is null");
                }
                break;
            case 2027:
                this.activity.startWaitingTask();
                break;
            case 2028:
                // Last case, so no break is needed.
                SignetCossApiActivity.finishCertNotReady(this.activity);
        }

    }
}
