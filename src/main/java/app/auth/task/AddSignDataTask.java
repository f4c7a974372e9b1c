/*
 * Submits a batch of data to be signed: run() reads the stored token for the mssp id captured at
 * construction, asks m2/getuserkeystate whether the key is usable, validates the session's
 * SIGN_DATA_LIST, confirms a matching certificate exists locally, and posts an AddSignDataRequest
 * to m2/addsigndatajob. The response is serialized into SessionStore.tempStore under
 * TEMP_ADD_SIGN_RESULT for a later reader and 2118 is sent to the Handler; SignetException
 * failures go through AuthResults.sendError. SIGN_DATA_LIST must be placed in
 * SessionStore.sessionData before run() starts.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import cn.org.bjca.signet.coss.component.core.enums.DataHashType;
import app.sign.model.SignDataItem;
import app.model.message.AddSignDataRequest;
import app.model.message.AddSignResult;
import app.model.message.AuthStateRequest;
import app.model.message.AuthStateResponse;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.auth.store.CertStore;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;

import java.util.List;

/**
 * 添加待签数据
 *
 */

public final class AddSignDataTask implements CacheConfig, Runnable {
    private Handler handler;
    private Context context;
    private Bundle bundle;
    private String msspId;


    public AddSignDataTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        // Read once here, so a later change to CURRENT_MSSP_ID does not affect this task.
        this.msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
        AuthPopups.showLoading(context);
    }

    @Override
    public final void run() {

        try {
            String token = CertStore.getInstance(context).getValue(msspId, "_TOKEN");

        /* 检查密钥状态 */
            AuthStateRequest stateRequest = new AuthStateRequest();
            stateRequest.setToken(token);
            AuthStateResponse stateResult = HttpClient.post(context, "m2/getuserkeystate", stateRequest, AuthStateResponse.class);

            // A PIN_LOCKED state aborts before any data is checked, with the server's wait time
            // formatted into the message.
            if (stateResult.getState().equalsIgnoreCase("PIN_LOCKED")) {
                throw new SignetException("密钥已冻结,请 " + AuthResults.formatWaitTime(stateResult.getWaitTime()) + "后重试");
            }


            // Only the clear-data type has its items checked; for that type each item's data must
            // pass HexUtil.toBytes, whose result is discarded.
            if (bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE").equalsIgnoreCase(DataHashType.CLEAR_DATA.toString())) {

                for (SignDataItem signData : (List<SignDataItem>) SessionStore.sessionData.get("SIGN_DATA_LIST")) {
                    try {
                        byte[] buytes = HexUtil.toBytes(signData.getData());
                    } catch (Exception e1111) {
                        // The code and message are also left in session data, so callers reading
                        // ERR_CODE and ERR_MSG see the same failure the Handler receives.
                        SessionStore.sessionData.put("ERR_CODE", "0x12100000");
                        SessionStore.sessionData.put("ERR_MSG", "参数异常 :待签数据必须为Base64格式");
                        throw new SignetException("0x12100000", "参数异常 :待签数据必须为Base64格式");
                    }
                }
            }

            String signKey = "";
            String signAlgo = bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
            String mSignType = bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE");

            // The algorithm is matched by substring, RSA before SM2, and the sign type
            // case-insensitively: an RSA algorithm with type auth selects _RSA_AUTH_CERT, any
            // other type _RSA_SIGN_CERT.
            if (signAlgo.contains("RSA")) {
                if (mSignType.equalsIgnoreCase("AUTH")) {
                    signKey = "_RSA_AUTH_CERT";
                } else {
                    signKey = "_RSA_SIGN_CERT";
                }
            } else if (signAlgo.contains("SM2")) {
                if (mSignType.equalsIgnoreCase("AUTH")) {
                    signKey = "_SM2_AUTH_CERT";
                } else {
                    signKey = "_SM2_SIGN_CERT";
                }
            }

            // Without a certificate stored under that key for the current msspId, the job is not
            // sent to the server.
            if (HexUtil.isBlank(CertStore.getInstance(context).getValue(msspId, signKey))) {
                throw new SignetException("0x8000100D", "本地无证书");
            }

            AddSignDataRequest addSignDataRequest = new AddSignDataRequest();
            addSignDataRequest.setToken(token);
            addSignDataRequest.setVersion("2.0");
            addSignDataRequest.setAlgorithm(bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO"));
            addSignDataRequest.setDataType(bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE"));
            addSignDataRequest.setMemo(bundle.getString("BUNDLE_KEY_ADD_MEMO"));
            addSignDataRequest.setSignDataList((List<SignDataItem>) SessionStore.sessionData.get("SIGN_DATA_LIST"));
            addSignDataRequest.setSignType(bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE"));

            /** 添加待签数据 */
            String ApiAddSignData = "m2/addsigndatajob";

            AddSignResult response = HttpClient.post(context, ApiAddSignData, addSignDataRequest, AddSignResult.class);
            SessionStore.tempStore.put("TEMP_ADD_SIGN_RESULT", JsonUtil.toJson(response));

            AuthResults.sendResult(2118, null, handler);
        } catch (SignetException e1) {
            AuthResults.sendError(e1, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
