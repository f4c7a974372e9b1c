/*
 * First step of online signing: turns the caller's sign data into a job reference, posts it with
 * the user's token to "/mobile/v1/signinit", and copies the returned fields into a SignInitResult.
 * That result is stored as JSON in tempStore under TEMP_SIGNINIT_RESULT together with the job id,
 * which SignFinishTask reads next, and message 2118 is sent. SignetExceptions from decoding, a
 * non-200 status or the HTTP call go to the handler, and the loading popup is closed in finally.
 */
package app.auth.task;

import android.content.Context;
import android.os.Handler;

import app.api.message.ApiResponse;
import app.api.message.SignInitRequest;
import app.api.message.SignInitResult;
import cn.org.bjca.signet.coss.component.core.callback.CacheConfig;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.auth.store.CertStore;
import app.pin.ui.AuthPopups;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.pin.ui.AuthResults;
import app.api.dto.ActivationWrapper;
import app.api.dto.ActiveCodeBody;

import java.net.HttpURLConnection;

/*
 *在线签名第一步初始化在线签名接口，返回请求时必要参数
 */

public final class SignInitTask implements CacheConfig, Runnable {
    private Handler handler;
    private String msspId;
    private Context context;
    private String signData;

    public SignInitTask(Context context, Handler handler, String signData) {
        this.context = context;
        this.handler = handler;
        this.signData = signData;
        msspId = ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
        AuthPopups.showLoading(context);
    }

    @Override
    public final void run() {
        try {
            String realSignData;
            String token = CertStore.of(context).getValue(msspId, "_TOKEN");
            ConfigStore.readConfig(context, "CURRENT_MSSP_ID");
            SignInitRequest signInitRequest = new SignInitRequest();
            // 非"SD_"开头的签名数据需先解码
            if (!signData.startsWith("SD_")) {
                ActiveCodeBody codeBody = JsonUtil.fromJson(signData, ActiveCodeBody.class);
                if (codeBody != null) {
                    realSignData = CryptoUtil.xorDecode((codeBody.getSignData()));
                } else {
                    realSignData = CryptoUtil.xorDecode(signData);
                }
                // A null decode result is treated as a malformed job id and reported with code
                // "0x12100000".
                if (realSignData == null) {
                    throw new SignetException("0x12100000", "签名任务ID格式错误");
                }
                // The decoded text may itself be JSON wrapping the value to send; when fromJson
                // yields null, the decoded text is sent directly.
                ActivationWrapper wrapper = JsonUtil.fromJson(realSignData, ActivationWrapper.class);
                if (wrapper != null) {
                    signInitRequest.setSignData(wrapper.getSignData());
                } else {
                    signInitRequest.setSignData(realSignData);
                }
            } else {
                signInitRequest.setSignData(signData);
            }
            signInitRequest.setToken(token);
            ApiResponse apiResponse = HttpClient.post(context, "/mobile/v1/signinit", JsonUtil.toJson(signInitRequest), ApiResponse.class);
            if (apiResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new SignetException("0x12100000", apiResponse.getMessage());
            }
            SignInitResult initResult = new SignInitResult();
            // Each field is cast to String from the response map, and the parameter field is read
            // under the key "signParame".
            initResult.setSenderName((String) apiResponse.getData().get("senderName"));
            initResult.setAlgoPolicy((String) apiResponse.getData().get("algoPolicy"));
            initResult.setDataType((String) apiResponse.getData().get("dataType"));
            initResult.setSignType((String) apiResponse.getData().get("signType"));
            initResult.setMemo((String) apiResponse.getData().get("memo"));
            initResult.setData((String) apiResponse.getData().get("data"));
            initResult.setSignParam((String) apiResponse.getData().get("signParame"));
            SessionStore.tempStore.put("TEMP_SIGNINIT_RESULT", JsonUtil.toJson(initResult));
            // The job id is read back from the request object and stored under TEMP_SIGN_JOB_ID
            // for SignFinishTask.
            SessionStore.tempStore.put("TEMP_SIGN_JOB_ID", signInitRequest.getJobId());
            AuthResults.send(2118, null, handler);
        } catch (SignetException e) {
            AuthResults.sendError(e, handler);
        } finally {
            AuthPopups.dismissLoading();
        }
    }

}
