/*
 * Completes an online signing job. It reads the SignInitTask result from tempStore, picks
 * certificate and random-value keys from its algorithm policy and sign type, seals the data
 * locally through CryptoUtil, and posts it with the token and job id to "/mobile/v1/signfinish". A
 * non-200 status ends the flow with the server's message. On success the certificate, job id and a
 * one-item signature list go into sessionData for ResultSession. When REQ_CODE is 1031, the
 * constructor's signData is also encrypted with a keystore AES key and saved in CertStore. The
 * handler receives either message 2020 or an error, and the loading popup is closed in finally.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.api.message.ApiResponse;
import app.api.message.SignFinishRequest;
import app.api.message.SignInitResult;
import app.sign.model.SignDataItem;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.pin.ui.AuthPopups;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.pin.ui.AuthResults;

import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * 签名结束线程
 */
public final class SignFinishTask implements CacheConfig, Runnable {
    private Context context;
    private Handler handler;
    private String signData;

    public SignFinishTask(Context context, String signData, Handler handler) {
        this.context = context;
        this.signData = signData;
        this.handler = handler;
        AuthPopups.showLoading(this.context);
    }

    @Override
    public final void run() {
        try {
            String msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
            CertStore.of(context).getValue(msspId, "_TOKEN");
            SignInitResult signInitResult = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_SIGNINIT_RESULT"),
                    SignInitResult.class);
            String certValueKey;
            String randomAlgKey;
            // Policy text is upper-cased and trimmed before matching, and RSA is tested first: "
            // sm2 " with sign type "auth" yields "_SM2_AUTH_CERT" and "_SM2_AUTH_RANDOM", while a
            // policy matching neither leaves both keys empty.
            if (signInitResult.getAlgoPolicy().toUpperCase().trim().contains("RSA")) {
                certValueKey = signInitResult.getSignType().equalsIgnoreCase("AUTH")
                        ? "_RSA_AUTH_CERT"
                        : "_RSA_SIGN_CERT";
                randomAlgKey = signInitResult.getSignType().equalsIgnoreCase("AUTH")
                        ? "_RSA_AUTH_RANDOM"
                        : "_RSA_SIGN_RANDOM";
            } else if (signInitResult.getAlgoPolicy().toUpperCase().trim().contains("SM2")) {
                certValueKey = signInitResult.getSignType().equalsIgnoreCase("AUTH")
                        ? "_SM2_AUTH_CERT"
                        : "_SM2_SIGN_CERT";
                randomAlgKey = signInitResult.getSignType().equalsIgnoreCase("AUTH")
                        ? "_SM2_AUTH_RANDOM"
                        : "_SM2_SIGN_RANDOM";
            } else {
                certValueKey = "";
                randomAlgKey = "";
            }
            //本地签名，返回签名数据
            String mSignData = CryptoUtil.sealData(context, certValueKey, randomAlgKey,
                    signInitResult.getAlgoPolicy(), signInitResult.getDataType(), signInitResult.getData(),
                    signInitResult.getSignParam(), msspId, this.signData);
            String signDataJobId = SessionStore.tempStore.get("TEMP_SIGN_JOB_ID");
            SignFinishRequest signFinishRequest = new SignFinishRequest();
            signFinishRequest.setToken(CertStore.of(context).getValue(msspId, "_TOKEN"));
            signFinishRequest.setSignData(mSignData);
            signFinishRequest.setJobId(signDataJobId);
            ApiResponse apiResponse = HttpClient.post(context, "/mobile/v1/signfinish",
                    JsonUtil.toJson(signFinishRequest), ApiResponse.class);
            // Any status other than 200 in the response object aborts before the certificate, job
            // id and signature list below are written.
            if (apiResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new SignetException(apiResponse.getMessage());
            }
            String userCert = CertStore.of(this.context).getValue(msspId, certValueKey);//根据算法从本地取出证书
            SessionStore.sessionData.put("USER_CERT", userCert);
            SessionStore.sessionData.put("SIGN_DATA_JOB_ID", signDataJobId);

            List list = new ArrayList<SignDataItem>();
            SignDataItem dataItem = new SignDataItem();
            dataItem.setSignature((String) apiResponse.getData().get("signature"));
            list.add(dataItem);
            SessionStore.sessionData.put("SIGN_DATA_LIST", list);
            // A missing REQ_CODE becomes "null" and parseInt throws, which the catch below reports
            // as an error.
            int reqCode = Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE")));
            if (reqCode == 1031) {
                // 用指纹密钥加密并保存PIN码
                try {
                    CryptoUtil.generateKey(handler, msspId);
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    SecretKey secretKey = (SecretKey) keyStore.getKey("mytestkey" + msspId, null);
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    // No IV is supplied, so in encrypt mode the cipher creates its own; that IV is
                    // saved as hex under "_FINGER_IV" because decrypting the stored result needs
                    // it.
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] ivSpec = cipher.getIV();
                    CertStore.of(this.context).putValue(msspId, "_FINGER_IV", HexUtil.toText(ivSpec));
                    // getBytes uses the platform default charset, so decryption must decode with
                    // the same charset to get the original string back.
                    byte[] fingerEncResultBytes = cipher.doFinal(signData.getBytes());
                    String fingerEncResultHex = HexUtil.toText(fingerEncResultBytes);
                    CertStore.of(this.context).putValue(msspId, "_FINGER_ENC_RESULT", fingerEncResultHex);
                } catch (Exception e) {
                    AuthResults.sendError(new SignetException(e.getMessage()), handler);
                    // Returning here skips the success message 2020 after the error is sent; the
                    // finally block still closes the loading popup.
                    return;
                }
            }
            AuthResults.send(2020, null, handler);
        } catch (SignetException e) {
            AuthResults.sendError(e, handler);
        } catch (RuntimeException e) {
            // Runtime failures, such as a number format error or a failed cast, are wrapped into a
            // SignetException so the handler gets the same error shape.
            AuthResults.sendError(new SignetException(e.getMessage()), handler);
        } finally {
            AuthPopups.dismissLoading();
        }

    }

}
