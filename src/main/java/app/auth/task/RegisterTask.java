/*
 * Registers the device with an activation code and identity details, then starts the certificate
 * request on a new thread. run turns AUTH_CODE from SessionStore.sessionData into the code to
 * send. It adds device facts and the name, card number and card type from the bundle. On status
 * 200, the returned MSSP id becomes the current account in ConfigStore, SessionStore and
 * CertStore. The token and policy are then stored as LoginTask stores them, and USER_PIN is passed
 * to CertRequestTask.
 */
package app.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.card.tasks.SignetCore;
import app.pin.ui.AuthPopups;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.DeviceInfo;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;
import app.api.dto.ActivationWrapper;
import app.sign.model.AppPolicy;
import app.auth.store.CertStore;
import app.api.dto.ActiveCodeBody;
import app.api.dto.PolicyResponse;
import app.api.message.ApiResponse;
import app.data.request.RegRequest;

public final class RegisterTask implements Runnable {
    private Context context;
    private Handler handler;
    private Bundle bundle;

    public RegisterTask(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            RegRequest regRequest = new RegRequest();
            // A missing AUTH_CODE becomes the four-character string "null", which takes the
            // decoding path.
            String authCodeStr = String.valueOf(SessionStore.sessionData.get("AUTH_CODE"));
            // An 8-character code is used directly; anything else is an encoded wrapper
            if (8 != authCodeStr.length()) {
                // The code is first tried as JSON holding an encoded activeCode; if that parse
                // gives null, the whole string is decoded instead. In both cases, decoded text of
                // 8 characters is used directly. Any other text is parsed as a wrapper, and its
                // activeCode is taken without a length check.
                ActiveCodeBody body = JsonUtil.fromJson(authCodeStr, ActiveCodeBody.class);
                String strCert;
                if (body != null) {
                    strCert = CryptoUtil.xorDecode(body.getActiveCode());
                    if (8 != strCert.length()) {
                        ActivationWrapper activationWrapper = JsonUtil.fromJson(strCert, ActivationWrapper.class);
                        if (activationWrapper == null) {
                            // Both branches fail with the same code and message when the decoded
                            // text is neither 8 characters long nor a wrapper.
                            throw new SignetException("0x12100000", "激活码格式错误");
                        }
                        strCert = activationWrapper.getActiveCode();
                    }
                } else {
                    strCert = CryptoUtil.xorDecode(authCodeStr);
                    if (8 != strCert.length()) {
                        ActivationWrapper activationCert = JsonUtil.fromJson(strCert, ActivationWrapper.class);
                        if (activationCert == null) {
                            throw new SignetException("0x12100000", "激活码格式错误");
                        }
                        strCert = activationCert.getActiveCode();
                    }
                }
                regRequest.setAuthCode(strCert);
            } else {
                regRequest.setAuthCode(authCodeStr);
            }
            regRequest.setAppId(SignetCore.getInstance().getAppId());
            regRequest.setModel(DeviceInfo.getModel());
            regRequest.setDeviceKey(DeviceInfo.getDeviceKey(context));
            regRequest.setOsVersion(DeviceInfo.getOsVersion());
            regRequest.setUserName(bundle.getString("BUNDLE_KEY_USER_NAME"));
            regRequest.setCardNumber(bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
            regRequest.setCardType(bundle.getString("BUNDLE_KEY_CARD_TYPE"));
            regRequest.setVersion("1.0");
            ApiResponse apiDataResponse = HttpClient.post(context, "/mobile/v1/regWithAuthCodeWithIdenVerify", JsonUtil.toJson(regRequest), ApiResponse.class);
            // A non-200 status throws before anything is stored, so the previous current account
            // stays in place.
            if (apiDataResponse.getStatus() != 200) {
                throw new SignetException(apiDataResponse.getMessage());
            }
            String strMsspId = (String) apiDataResponse.getData().get("msspId");
            // The new MSSP id must be written first, because the token below is stored under the
            // id read back from ConfigStore.
            ConfigStore.writeConfig(context, "CURRENT_MSSP_ID", strMsspId);
            SessionStore.sessionData.put("USER_MSSPID", strMsspId);
            CertStore.from(context).setCurrentMsspId(strMsspId);
            String strAccessToken = (String) apiDataResponse.getData().get("accessToken");
            CertStore.from(context).put(ConfigStore.readConfig(context, "CURRENT_MSSP_ID"), "_TOKEN", strAccessToken);
            AppPolicy policy = new AppPolicy();
            String policyStr = (String) apiDataResponse.getData().get("policy");
            PolicyResponse pr = JsonUtil.fromJson(policyStr, PolicyResponse.class);
            policy.setItems(pr.getPolicy());
            ConfigStore.writeConfig(context, "APP_POLICY", JsonUtil.toJson(policy));
            String userPin = String.valueOf(SessionStore.sessionData.get("USER_PIN"));
            // The certificate request runs on its own thread, held in
            // SignetCossApiActivity.workerThread. This task does not join that thread, so its
            // finally block runs while the request may still be going.
            SignetCossApiActivity.workerThread = new Thread(new CertRequestTask(context, handler, userPin));
            SignetCossApiActivity.workerThread.start();
        } catch (Exception ex) {
            // Catching Exception also reduces parse, decode and null-value failures to their
            // message.
            AuthResults.sendError(new SignetException(ex.getMessage()), handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }
}
