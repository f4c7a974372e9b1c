/*
 * Receives the identity result map and stores it as SessionStore.userInfo. It then either
 * continues to the confirmation page or ends the flow. For request code 1015, or when what is not
 * 1, it copies ERR_CODE and ERR_MSG from the map into the session, calls the callback and
 * finishes. Otherwise it reads the OCR exemption and the current count from the temp store,
 * installs a ConfirmIdWebClient with them and posts the load of confirmID.html.
 */
package cn.org.bjca.signet.coss.component.core.activity;

import android.os.Handler;
import android.os.Message;

import app.model.bean.OcrConfig;
import app.pin.ui.JsonUtil;
import app.ui.intent.SessionStore;

import java.util.Map;

final class ResultHandler extends Handler {
    final SignetCossApiActivity activity;

    ResultHandler(SignetCossApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Map<String,String> result = (Map) msg.obj;
        SessionStore.userInfo = result;
        if (this.activity.reqCode != 1015) {
            if (msg.what == 1) {
                OcrConfig configuration = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_OCR_CONFIG"), OcrConfig.class);
                int exemption = configuration.getExemption();
                // Integer.parseInt throws NumberFormatException if the stored count is missing or
                // not a number.
                int currentTime = Integer.parseInt(SessionStore.tempStore.get("TEMP_OCR_CURRENT_TIME"));
                // The client is set before the load is posted, so the confirmID.html page finish
                // reaches this client.
                this.activity.webView.setWebViewClient(new ConfirmIdWebClient(this, exemption, currentTime));
                this.activity.webView.post(new ConfirmIdRunnable(this));
            } else {
                SessionStore.sessionData.put("ERR_CODE", result.get("ERR_CODE"));
                SessionStore.sessionData.put("ERR_MSG", result.get("ERR_MSG"));
                SignetCossApiActivity.callback.onFinish();
                this.activity.finish();
            }
        } else {
            SessionStore.sessionData.put("ERR_CODE", result.get("ERR_CODE"));
            SessionStore.sessionData.put("ERR_MSG", result.get("ERR_MSG"));
            SignetCossApiActivity.callback.onFinish();
            this.activity.finish();
        }

    }
}
