/*
 * Requests the device list of the current account, authenticated by the token CertStore holds
 * under the MSSP id from ConfigStore. The raw reply text is only checked to be a JSON object. A
 * parse failure is rethrown as a SignetException, so it reaches the handler through the same catch
 * as a transport error. The loading popup opened by the constructor is closed in run's finally
 * block.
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
import app.auth.bean.DeviceListRequest;
import app.auth.store.CertStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetDeviceListTask implements TaskCallback, Runnable {
    private Context context;
    private Handler handler;

    public GetDeviceListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            String currentMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");

            DeviceListRequest request = new DeviceListRequest();
            request.setToken(CertStore.from(context).get(currentMsspId, "_TOKEN"));
            request.setVersion("2.0");

            String response = HttpClient.postText(context, "m2/getdevicelist", JsonUtil.toJson(request));
            try {
                // The parsed object is discarded. The parse serves only as a format check on the
                // reply.
                new JSONObject(response);
            } catch (JSONException jsonException) {
                throw new SignetException(jsonException.getMessage());
            }
        } catch (SignetException exSignet) {
            AuthResults.sendError(exSignet, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
