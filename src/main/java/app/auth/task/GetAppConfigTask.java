/*
 * Posts a default app-config request on a worker thread. If the post raises no SignetException, it
 * reports result 2024 through the handler. The parsed AppConfigResponse is not read. A
 * SignetException from the post goes to the handler unchanged, and the loading popup from the
 * constructor is dismissed in finally.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.auth.callback.TaskCallback;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.auth.bean.AppConfigRequest;
import app.auth.bean.AppConfigResponse;

public final class GetAppConfigTask implements TaskCallback, Runnable {
    private Context context;
    private Handler handler;

    public GetAppConfigTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            AppConfigRequest request = new AppConfigRequest();
            // The request is sent with default fields; the identity check (2024) follows it.
            HttpClient.post(context, "m2/getappconfig", JsonUtil.toJson(request), AppConfigResponse.class);
            AuthResults.sendResult(2024, null, handler);
        } catch (SignetException exSignet) {
            AuthResults.sendError(exSignet, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
