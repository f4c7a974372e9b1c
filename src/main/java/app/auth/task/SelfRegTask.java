/*
 * Gathers the signed-in user's identity data from the shared session maps into a self-registration
 * request and posts it to the "m2/selfreg" endpoint on whatever thread runs the task. The
 * constructor shows the loading popup on the caller's thread, and run dismisses it in the finally
 * block, so each instance is meant to be run once. Failures raised as SignetException are
 * forwarded to the handler through AuthResults.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.sign.sdk.core.base.client.component.bean.info.SelfRegInfo;
import app.sign.sdk.core.base.client.component.bean.message.SelfRegRequest;
import app.sign.sdk.core.base.client.component.bean.message.SelfRegResponse;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.pin.ui.AuthPopups;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.pin.ui.AuthResults;

/**
 * 自注册线程
 */
public final class SelfRegTask implements CacheConfig, Runnable {
    private Handler handler;
    private Context context;

    public SelfRegTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        AuthPopups.showLoading(context);
    }

    @Override
    public final void run() {
        try {
            SelfRegRequest request = new SelfRegRequest();
            SelfRegInfo info = new SelfRegInfo();
            info.setUserName(SessionStore.userInfo.get("USER_NAME"));
            // String.valueOf turns a missing USER_MOBILE entry into the text "null" rather than
            // null.
            info.setMobile(String.valueOf(SessionStore.sessionData.get("USER_MOBILE")));
            info.setProvince("SF");
            info.setIdCard(SessionStore.userInfo.get("USER_ID_CARD_NUMBER"));
            info.setIdPosPic(SessionStore.tempStore.get("TEMP_ID_POSPIC_FIELD"));
            info.setIdNegPic(SessionStore.tempStore.get("TEMP_ID_NEGPIC_FIELD"));
            request.setInfo(info);
            HttpClient.post(context, "m2/selfreg", JsonUtil.toJson(request), SelfRegResponse.class);
        } catch (SignetException e) {
            AuthResults.sendError(e, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
