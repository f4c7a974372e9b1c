/*
 * Posts the same enterprise seal request as GetSealTask: same endpoint, token and version. If that
 * raises no SignetException, it records a zero error code, its message and a SealTotal in
 * SessionStore.sessionData, then reports 2110 through the handler. The SealTotal stored under
 * ENTERPRISE_SEAL_TOTAL is the one created here, and nothing from the reply is copied into it. The
 * constructor's bundle argument is not kept.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.auth.callback.TaskCallback;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.model.SealTotal;
import app.auth.bean.SealRequest;
import app.auth.bean.SealResponse;
import app.auth.store.CertStore;

import java.util.ArrayList;

public final class LoadSealTotalTask implements TaskCallback, Runnable {
    private Context context;
    private Handler handler;

    public LoadSealTotalTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            String currentMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");

            SealRequest request = new SealRequest();
            request.setToken(CertStore.from(context).get(currentMsspId, "_TOKEN"));
            request.setVersion("2.0");

            SealTotal total = new SealTotal();
            new ArrayList<>();

            HttpClient.post(context, "m2/getenterpriseseal", JsonUtil.toJson(request), SealResponse.class);

            // The session entries are written before the result is sent, so whoever handles 2110
            // can read them.
            SessionStore.sessionData.put("ERR_CODE", "0x00000000");
            SessionStore.sessionData.put("ERR_MSG", "成功");
            SessionStore.sessionData.put("ENTERPRISE_SEAL_TOTAL", total);

            AuthResults.sendResult(2110, null, handler);
        } catch (SignetException exSignet) {
            AuthResults.sendError(exSignet, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
