/*
 * First step of document signing: checks the user's key state on the server, then requests
 * sign-document initialisation and stores the result for SignDocTask. The token comes from
 * CertStore under the current MSSP id, which the constructor reads once. A locked key stops the
 * flow with a SignetException. That error, like any SignetException from the HTTP calls, is sent
 * to the handler, while success sends message 2118. The loading popup opened in the constructor is
 * closed in finally whatever the outcome.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.sign.sdk.core.base.client.component.bean.message.SignDocInitRequest;
import app.sign.sdk.core.base.client.component.bean.message.SignDocInitResult;
import app.model.message.AuthStateRequest;
import app.model.message.AuthStateResponse;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.pin.ui.AuthPopups;
import app.pin.ui.ConfigStore;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.pin.ui.AuthResults;

/**
 * 线程：检查密钥状态后调用签章初始化接口
 */
public final class SignDocInitTask implements CacheConfig, Runnable {
    private Handler handler;
    private String msspId;
    private Context context;
    private Bundle bundle;

    public SignDocInitTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
        AuthPopups.showLoading(context);
    }

    @Override
    public final void run() {
        try {
            // 先判断私钥是否被冻结,冻结状态直接返回错误，不再继续执行
            String docuId = bundle.getString("BUNDLE_KEY_DOCU_ID");
            String docuMap = bundle.getString("BUNDLE_KEY_DOCU_IMAGE");
            String token = CertStore.of(context).getValue(msspId, "_TOKEN");
            AuthStateRequest stateRequest = new AuthStateRequest();
            stateRequest.setToken(token);
            AuthStateResponse stateResponse = HttpClient.post(context, "m2/getuserkeystate", stateRequest,
                    AuthStateResponse.class);
            // The comparison ignores case, so "pin_locked" also blocks, and the error text
            // includes the server's wait time formatted by AuthResults.
            if (stateResponse.getState().equalsIgnoreCase("PIN_LOCKED")) {
                throw new SignetException("密钥已冻结,请 " + AuthResults.formatWaitTime(stateResponse.getTime()) + "后重试");
            }

            // 签名初始化接口
            SignDocInitRequest initRequest = new SignDocInitRequest(token);
            initRequest.setDocuId(docuId);
            initRequest.setDocuImage(docuMap);
            initRequest.setVersion("2.0");
            SignDocInitResult initResult = HttpClient.post(context, "m2/signdocuinit", initRequest,
                    SignDocInitResult.class);
            // The same JSON goes under two keys: SignDocTask reads TEMP_SIGNDOC_INIT_RESULT and
            // TEMP_DOCU_ID, while TEMP_SIGNINIT_RESULT is the key SignFinishTask reads.
            SessionStore.tempStore.put("TEMP_SIGNINIT_RESULT", JsonUtil.toJson(initResult));
            SessionStore.tempStore.put("TEMP_SIGNDOC_INIT_RESULT", JsonUtil.toJson(initResult));
            SessionStore.tempStore.put("TEMP_DOCU_ID", docuId);
            AuthResults.send(2118, null, handler);
        } catch (SignetException e) {
            AuthResults.sendError(e, handler);
        } finally {
            AuthPopups.dismissLoading();
        }

    }

}
