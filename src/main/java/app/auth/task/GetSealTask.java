/*
 * Posts a request for the current account's enterprise seal. It uses protocol version 2.0 and the
 * token CertStore holds under the MSSP id read from ConfigStore. The SealResponse is not used, and
 * only a SignetException is forwarded to the handler. The loading popup opened in the constructor
 * is closed in run's finally block.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.auth.callback.TaskCallback;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.auth.bean.SealRequest;
import app.auth.bean.SealResponse;
import app.auth.store.CertStore;

public final class GetSealTask implements TaskCallback, Runnable {
    private Context context;
    private Handler handler;

    public GetSealTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            String currentMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");

            SealRequest request = new SealRequest();
            // If the token lookup raises a SignetException, nothing is posted and the error goes
            // to the handler.
            request.setToken(CertStore.from(context).get(currentMsspId, "_TOKEN"));
            request.setVersion("2.0");

            HttpClient.post(context, "m2/getenterpriseseal", JsonUtil.toJson(request), SealResponse.class);
        } catch (SignetException exSignet) {
            AuthResults.sendError(exSignet, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
