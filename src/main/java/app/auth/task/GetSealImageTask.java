/*
 * Posts a request for one enterprise seal image, together with the current account's token and
 * version 2.0. The image is identified by the id the caller put in the bundle under
 * BUNDLE_KEY_IMAGEID. The SealImageResponse is not read here. A SignetException from the token
 * lookup or the post goes to the handler, and the constructor's loading popup is dismissed in
 * finally.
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
import app.auth.bean.SealImageRequest;
import app.auth.bean.SealImageResponse;
import app.auth.store.CertStore;

public final class GetSealImageTask implements TaskCallback, Runnable {
    private Bundle bundle;
    private Context context;
    private Handler handler;

    public GetSealImageTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            String currentMsspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
            // A missing bundle entry gives a null image id, which goes into the request unchanged.
            String imageId = bundle.getString("BUNDLE_KEY_IMAGEID");

            SealImageRequest request = new SealImageRequest();
            request.setToken(CertStore.from(context).get(currentMsspId, "_TOKEN"));
            request.setVersion("2.0");
            request.setImageId(imageId);

            HttpClient.post(context, "m2/getenterprisesealimage", JsonUtil.toJson(request), SealImageResponse.class);
        } catch (SignetException exSignet) {
            AuthResults.sendError(exSignet, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
