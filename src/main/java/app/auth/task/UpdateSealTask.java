/*
 * Sends a new personal seal value, given to the constructor, with the current user's token to
 * "m/updatepersonalseal". The token is looked up in CertStore under the MSSP id read at run time
 * rather than in the constructor. The loading popup shown when the task is built is closed in
 * finally, and a SignetException is printed and forwarded to the handler through AuthResults.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.sign.sdk.core.base.client.component.bean.message.UpdatePersonalSealRequest;
import app.sign.sdk.core.base.client.component.bean.message.UpdatePersonalSealResponse;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.ui.error.SignetException;
import app.auth.store.CertStore;
import app.pin.ui.AuthPopups;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.pin.ui.AuthResults;

/**
 * 线程：更新个人印章
 */
public final class UpdateSealTask implements CacheConfig, Runnable {
    private Handler handler;
    private Context context;
    private String personalSeal;

    public UpdateSealTask(Context context, Handler handler, String signId) {
        this.context = context;
        this.handler = handler;
        // The constructor parameter is named signId, but it holds the seal value sent in the
        // request.
        this.personalSeal = signId;
        AuthPopups.showLoading(context);
    }

    @Override
    public final void run() {
        try {
            String msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
            UpdatePersonalSealRequest personalSealRequest = new UpdatePersonalSealRequest();
            personalSealRequest.setToken(CertStore.of(this.context).getValue(msspId, "_TOKEN"));
            personalSealRequest.setPersonalSeal(personalSeal);
            HttpClient.post(context, "m/updatepersonalseal", JsonUtil.toJson(personalSealRequest),
                    UpdatePersonalSealResponse.class);
        } catch (SignetException e) {
            e.printStackTrace();
            AuthResults.sendError(e, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }


}
