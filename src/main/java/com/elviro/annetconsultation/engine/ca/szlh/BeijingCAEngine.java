/*
 * Wraps a CA certificate SDK facade and one backend request to drive a signing account through its
 * steps: fetch an activation code over HTTP, activate the account with that code, then sign a PIN
 * challenge. Results of the asynchronous steps go back through ResponseCallBack, and most failures
 * also show a toast. clearCA and judgeCAExist call the facade synchronously and report only
 * through logs and toasts. Every facade call goes through one static instance built when the class
 * loads. Each facade result counts as success only when its error code equals SUCCESS_CODE,
 * ignoring case.
 */
package com.elviro.annetconsultation.engine.ca.szlh;

import android.content.Context;

import app.card.tasks.SignetFacade;
import app.card.model.OperationResult;
import app.card.model.StringParams;
import cn.org.bjca.signet.coss.component.core.enums.CertType;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.szlh.ca.AuthCodeData;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;

public class BeijingCAEngine {

    private static final String appId = "YOUR_COSS_APP_ID";
    private static final String serverUrl = "https://coss-dev.isignet.cn:18759/coss/";
    /**
     * Compared with equalsIgnoreCase against every facade result, so a different letter case in
     * the hex digits still counts as success.
     */
    private static final String SUCCESS_CODE = "0x00000000";
    /**
     * Built once during class initialization from appId and serverUrl, then shared by every facade
     * call below; changing either constant only takes effect on a new class load.
     */
    private static final SignetFacade cossApiInstance = SignetFacade.init(appId, serverUrl);

    /**
     * 1、注册CA账号
     */
    public static void caRegister() {
        // Does no registration work; it only shows the step label as a toast.
        ToastUtil.showMessage("1、注册CA账号");
    }

    /**
     * 2、获取激活码
     *
     * @param inquiryNo 问诊单号
     * @param idNumber  身份证号码
     * @param callBack  访问回调
     */
    public static void getAuthCode(String inquiryNo, String idNumber, ResponseCallBack callBack) {
        // The backend receives exactly these two keys in the POST body.
        HashMap<String, Object> param = new HashMap<>();
        param.put("inquiryNo", inquiryNo);
        param.put("idNumber", idNumber);
        String postNoticeListUrl = "https://hospital.example/szlh/ca/getAuthCode";
        // Volley hands the parsed JSON response to the first lambda; a network-level error skips
        // it and reports a fixed message instead.
        VolleyHelper.getInstance().getRequestByPOST(postNoticeListUrl, response -> {
            LogUtil.info("CA认证，获取激活码接口：" + response.toString());
            try {
                // A missing or non-integer "code" throws JSONException, which lands in the catch
                // below and reports the exception message.
                int code = response.getInt("code");
                if (code == 0) {
                    // "data" is read as a JSON string and parsed by Gson into AuthCodeData; only
                    // code 0 reaches this step.
                    String jsonData = response.getString("data");
                    Gson gson = new Gson();
                    AuthCodeData authCodeData = gson.fromJson(jsonData, AuthCodeData.class);
                    callBack.successCallBack(authCodeData);
                } else {
                    // Any non-zero code forwards the whole response text so the caller sees the
                    // server's fields as sent.
                    callBack.failCallBack(response.toString());
                }
            } catch (JSONException e) {
                callBack.failCallBack(e.getMessage());
            }
        }, error -> callBack.failCallBack("CA认证，获取激活码接口失败"), param);
    }

    /**
     * 3、激活 CA 账号
     *
     * @param authCode 激活码
     * @param callBack 访问回调
     */
    public static void activateUser(Context context, String authCode, ResponseCallBack callBack) {
        // The certificate request runs inside the SDK, and the result arrives in this lambda
        // rather than being returned.
        cossApiInstance.reqCert(context, authCode, cossReqCertResult -> {
            if (cossReqCertResult.getErrCode().equalsIgnoreCase(SUCCESS_CODE)) {
                ToastUtil.showMessage("激活成功");
                LogUtil.info(cossReqCertResult.toString());
                callBack.successCallBack(cossReqCertResult);

            } else if (cossReqCertResult.getErrCode().equalsIgnoreCase("0x81400003")) {
                // This one error code also appends the result's getCode value, labelled MsspID. In
                // both failure branches the callback fires before the toast.
                callBack.failCallBack("错误：" + cossReqCertResult.getErrMsg() + "\nMsspID：" + cossReqCertResult.getCode());
                ToastUtil.showMessage("错误：" + cossReqCertResult.getErrMsg() + "\nMsspID：" + cossReqCertResult.getCode());
            } else {
                callBack.failCallBack(cossReqCertResult.getErrCode() + " " + cossReqCertResult.getErrMsg());
                ToastUtil.showMessage(cossReqCertResult.getErrCode() + " " + cossReqCertResult.getErrMsg());
            }
        });
    }

    /**
     * 4、挑战签名
     */
    public static void challengePasswordSignature(Context context, String msspId, String pin, ResponseCallBack callBack) {
        // Signs with the given msspId and PIN. On success the callback runs first, then the user
        // name and card number are logged.
        cossApiInstance.signChallengePin(context, msspId, pin, cossSignResult -> {
            if (cossSignResult.getErrCode().equalsIgnoreCase(SUCCESS_CODE)) {
                callBack.successCallBack(cossSignResult);
                LogUtil.info("挑战签名成功：Signature : " + cossSignResult.getUserName() + "\nCert : " + cossSignResult.getCardNumber());
            } else {
                callBack.failCallBack(cossSignResult.getErrCode() + " " + cossSignResult.getErrMsg());
                ToastUtil.showMessage(cossSignResult.getErrCode() + " " + cossSignResult.getErrMsg());
            }
        });
    }

    /**
     * 清除 CA 证书
     */
    public static void clearCA(Context context, String msspId) {
        // Runs synchronously and clears every certificate type for the msspId. The outcome is only
        // logged, so callers get no success signal.
        OperationResult cossClearCertResult = cossApiInstance.clearCert(context, msspId, CertType.ALL_CERT);
        if (cossClearCertResult.getErrCode().equalsIgnoreCase(SUCCESS_CODE)) {
            LogUtil.info("清除CA证书成功：" + msspId);
        } else {
            LogUtil.info(cossClearCertResult.getErrCode() + " " + cossClearCertResult.getErrMsg());
        }
    }

    /**
     * 判断CA是否激活
     */
    public static void judgeCAExist(Context context, String msspId, String pin) {
        // Synchronous query of the accounts stored on the device, used to decide between asking
        // for activation and signing directly.
        StringParams cossGetUserListResult = cossApiInstance.getUserList(context);
        if (cossGetUserListResult.getErrCode().equalsIgnoreCase(SUCCESS_CODE)) {
            // exist is true when the attribute list is empty, and that branch treats the account
            // as not yet activated.
            boolean exist = cossGetUserListResult.getAttributes().isEmpty();
            if (exist) { //尚未激活
                ToastUtil.showMessage("请提供激活码，注册激活");
            } else {
                ToastUtil.showMessage("直接进行挑战签名！");
                // The callback is empty, so a successful signature is discarded here. Failures
                // still show the toast raised inside challengePasswordSignature.
                challengePasswordSignature(context, msspId, pin, new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object object) {

                    }

                    @Override
                    public void failCallBack(String errInfo) {

                    }
                });
            }
        } else {
            // A failed list query stops here with a toast, and no signing is attempted.
            ToastUtil.showMessage(cossGetUserListResult.getErrCode() + " " + cossGetUserListResult.getErrMsg());
        }
    }
}
