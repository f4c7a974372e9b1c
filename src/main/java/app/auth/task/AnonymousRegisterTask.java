/*
 * Registers an anonymous account on a worker thread: the auth code, the account id stored as
 * USER_ACCOUNT and the device info are posted to m2/regwithuseraccount, and the returned msspId,
 * policy, mobile and token are stored much as device activation stores them. It reports 2114 on
 * success, the same code ActiveDeviceTask sends, and SignetException failures through
 * AuthResults.sendError. The loading popup opened by the constructor is closed in run()'s finally
 * block.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.model.message.AnonymousRegisterRequest;
import app.model.message.AnonymousRegisterResponse;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.auth.store.CertStore;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

import java.util.HashMap;
import java.util.Map;

public final class AnonymousRegisterTask implements CacheConfig, Runnable {
    private Handler handler;
    private Context context;
    private Bundle bundle;

    public AnonymousRegisterTask(Context ctx, Handler h, Bundle data) {
        this.context = ctx;
        this.handler = h;
        this.bundle = data;
        AuthPopups.showLoading(ctx);
    }

    @Override
    public final void run() {
        try {
            AnonymousRegisterRequest request = new AnonymousRegisterRequest();
            request.setAuthCode(bundle.getString("BUNDLE_KEY_ANONYMOUS_AUTHCODE"));
            request.setVersion("2.0");
            Map<String, String> userInfoMap = new HashMap<>();
            userInfoMap.put("USER_ACCOUNT", bundle.getString("BUNDLE_KEY_ANONYMOUS_ID"));
            request.setAccountInfo(userInfoMap);
            request.setDeviceInfo(AuthResults.getDeviceInfo(context));
            AnonymousRegisterResponse response = HttpClient.post(context, "m2/regwithuseraccount", JsonUtil.toJson(request), AnonymousRegisterResponse.class);
            // CURRENT_MSSP_ID becomes the account that the other tasks read their token from.
            ConfigStore.writeConfig(context, "CURRENT_MSSP_ID", response.getMsspId());
            ConfigStore.writeConfig(context, "APP_POLICY", response.getPolicy());
            SessionStore.sessionData.put("USER_MSSPID", response.getMsspId());
            SessionStore.sessionData.put("USER_MOBILE", response.getMobile());
            // Clearing the msspId's cache first keeps the token and phone written next from being
            // removed and drops any values from an earlier registration.
            CertStore.getInstance(context).clearCache(response.getMsspId());
            CertStore.getInstance(context).putValue(response.getMsspId(), "_TOKEN", response.getToken());
            CertStore.getInstance(context).putValue(response.getMsspId(), "_USER_PHONE", response.getMobile());
            AuthResults.sendResult(2114, null, handler);
        } catch (SignetException e1) {
            AuthResults.sendError(e1, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
