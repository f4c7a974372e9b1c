/*
 * Asks the server to remove one registered device, named by BUNDLE_KEY_DEVICE_ID in the caller's
 * bundle. The request uses the current account's token and version 2.0. The RemoveDeviceResponse
 * is not read, and only a SignetException is reported to the handler. The loading popup from the
 * constructor is closed in run's finally block.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.auth.bean.RemoveDeviceRequest;
import app.model.message.RemoveDeviceResponse;
import app.auth.store.CertStore;

public final class RemoveDeviceTask implements Runnable {
    private Context context;
    private Handler handler;
    private Bundle bundle;

    public RemoveDeviceTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            RemoveDeviceRequest requestData = new RemoveDeviceRequest();
            String localMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
            // A missing bundle entry gives a null device id, which is posted unchanged.
            requestData.setDeviceId(bundle.getString("BUNDLE_KEY_DEVICE_ID"));
            requestData.setToken(CertStore.from(context).get(localMsspId, "_TOKEN"));
            requestData.setVersion("2.0");

            HttpClient.post(context, "m2/removeuserdevice", JsonUtil.toJson(requestData), RemoveDeviceResponse.class);
        } catch (SignetException signetException) {
            AuthResults.sendError(signetException, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
