/*
 * Runs the whole signing flow over HTTP, without any activity, on the thread SignTask.start
 * creates. It checks the inputs and network and fetches a pending certificate if the stored status
 * is WAITING. It then logs in, resolves the data to sign, calls signinit, seals the data with the
 * stored key and pin, and calls signfinish. State is kept in CertStore, ConfigStore and the static
 * SessionStore maps. Login must come first because it supplies the access token and saves the
 * policy used by later runs. A SignetException is reported through AuthResults, and the finally
 * block hands ResultSession's result to task.onResult.
 */
package app.sign.request;

import android.content.Context;

import app.api.dto.ActiveCodeBody;
import app.api.dto.ActivationWrapper;
import app.api.dto.PolicyResponse;
import app.api.message.ApiResponse;
import app.api.message.AskCertRequest;
import app.api.message.LoginRequest;
import app.api.message.SignFinishRequest;
import app.api.message.SignInitRequest;
import app.api.message.SignInitResult;
import app.ui.config.KeyFlags;
import app.auth.store.CertStore;
import app.card.tasks.SignetCore;
import app.pin.ui.AuthResults;
import app.pin.ui.ConfigStore;
import app.pin.ui.CryptoUtil;
import app.pin.ui.DeviceInfo;
import app.pin.ui.HexUtil;
import app.pin.ui.HttpClient;
import app.pin.ui.JsonUtil;
import app.sign.model.AppPolicy;
import app.sign.model.PolicyItem;
import app.sign.model.SignDataItem;
import app.ui.error.SignetException;
import app.ui.intent.ResultSession;
import app.ui.intent.SessionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接通信任务：证书 -> 登录 -> 签名 -> 完成
 */
final class SignRunnable implements Runnable {

    private SignTask task;
    SignRunnable(SignTask task){this.task=task;}
    @Override
    public final void run() {
        try {
            // A blank mssp id, data or pin stops the flow with 0x12200001 before any network call.
            if (HexUtil.isBlank(task.msspId) || HexUtil.isBlank(task.signData) || HexUtil.isBlank(task.pin)) {
                throw new SignetException("0x12200001", "参数不能为空");
            }

            /**
            *1、初始化
            */
            KeyFlags.init(task.context);
            Context context = task.context;

            /**
             *2、验证网络是否可用
             */
            if (HttpClient.isReachable(SignetCore.getInstance().getAppSecret())!= true) {
                // A failed reachability check ends the flow with 0x18000002 before any request is
                // sent.
                throw new SignetException("0x18000002", "网络不可用，请检查网络设置");
            }

            /***
             * 3, 证书待生成时，向服务端获取证书
             */
            String cachedUserStatus = ConfigStore.readConfig(task.context, task.msspId);

            // The status is looked up under task.msspId, but the certificate request, the key id
            // and the stored results use CURRENT_MSSP_ID from ConfigStore.
            if ("WAITING".equalsIgnoreCase(cachedUserStatus)) {
                String currentMsspId = ConfigStore.readConfig(task.context, "CURRENT_MSSP_ID");
                // 拼装获取证书的请求参数
                AskCertRequest askCertRequest = new AskCertRequest();
                askCertRequest.setMsspId(currentMsspId);
                askCertRequest.setAppId(SignetCore.getInstance().getAppId());
                try {
                    // A failed key id lookup is only printed, and the request is sent without a
                    // key id.
                    askCertRequest.setKeyId(CertStore.getInstance(task.context).getValue(currentMsspId, "_KEY_ID"));
                } catch (SignetException e) {
                    e.printStackTrace();
                }

                ApiResponse response = HttpClient.post(task.context,
                        "/mobile/v1/askForCert",
                        JsonUtil.toJson(askCertRequest),
                        ApiResponse.class);

                if (response.getCode() != 200) {
                    throw new SignetException(response.getMessage());
                }

                // 判断证书是否是ACTIVE状态
                if (!"ACTIVE".equalsIgnoreCase((String) response.getData().get("certStatus"))) {
                    // Any status other than ACTIVE stops the flow here with 0x81400003. Because
                    // equalsIgnoreCase is called on the literal, a missing certStatus also lands
                    // here instead of throwing.
                    throw new SignetException("0x81400003", "证书尚未生成,请等待证书导入");
                }

                // The new status is written back under CURRENT_MSSP_ID, so a later run skips this
                // block when that id equals task.msspId.
                ConfigStore.writeConfig(task.context, currentMsspId, String.valueOf(response.getData().get("certStatus")));

                // APP_POLICY was saved by the login step of an earlier run. The same returned
                // certificate is stored once per policy item, under an alias built from algorithm
                // and usage. For example, SM2 with usage SIGN gives _SM2_SIGN_CERT, and SM2 with
                // any other usage gives _SM2_AUTH_CERT.
                AppPolicy appPolicy = JsonUtil.fromJson(ConfigStore.readConfig(task.context, "APP_POLICY"), AppPolicy.class);
                for (PolicyItem item : appPolicy.getPolicies()) {
                    String algoKey = "";
                    if (item.getAlgorithm().equalsIgnoreCase("SM2")) {
                        algoKey = item.getUsage().equalsIgnoreCase("SIGN") ? "_SM2_SIGN_CERT" : "_SM2_AUTH_CERT";
                    } else if (item.getAlgorithm().equalsIgnoreCase("RSA")) {
                        algoKey = item.getUsage().equalsIgnoreCase("SIGN") ? "_RSA_SIGN_CERT" : "_RSA_AUTH_CERT";
                    }
                    CertStore.getInstance(task.context).putValue(currentMsspId, algoKey, (String) response.getData().get("cert"));
                }
            }

            /**
             *  4, 验证本地证书
             */
            if (!CertStore.getInstance(task.context).hasCert(task.msspId)) {
                // The check uses task.msspId, so a certificate fetched above counts only if it was
                // stored under that same id.
                throw new SignetException("0x14300001", "本地无证书");
            }

            /**
             *  5, 用户登录
             */
            String currentMsspId = ConfigStore.readConfig(task.context, "CURRENT_MSSP_ID");

            // 拼装用户登录的请求参数
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setAppId(SignetCore.getInstance().getAppId());
            // The login sends a fixed version string and an empty password, with the key id taken
            // from CertStore under CURRENT_MSSP_ID.
            loginRequest.setVersion("1.0.1");
            loginRequest.setModel(DeviceInfo.getModel());
            loginRequest.setDeviceKey(DeviceInfo.getDeviceKey(task.context));
            loginRequest.setKeyId(CertStore.getInstance(task.context).getValue(currentMsspId, "_KEY_ID"));
            loginRequest.setPassword("");
            loginRequest.setMsspId(currentMsspId);
            loginRequest.setOsVersion(DeviceInfo.getOsVersion());

            ApiResponse loginResponse = HttpClient.post(task.context,
                    "/mobile/v1/userlogin",
                    JsonUtil.toJson(loginRequest),
                    ApiResponse.class);

            if (loginResponse.getCode() != 200) {
                throw new SignetException(loginResponse.getMessage());
            }

            // 存储用户的token
            CertStore.getInstance(task.context).putValue(ConfigStore.readConfig(task.context, "CURRENT_MSSP_ID"), "_TOKEN", (String) loginResponse.getData().get("accessToken"));

            // 存储用户姓名
            CertStore.getInstance(task.context).putValue(ConfigStore.readConfig(task.context, "CURRENT_MSSP_ID"), "_USER_NAME", (String) loginResponse.getData().get("name"));

            // 存储用户手机号
            CertStore.getInstance(task.context).putValue(ConfigStore.readConfig(task.context, "CURRENT_MSSP_ID"), "_USER_PHONE", (String) loginResponse.getData().get("mobile"));

            // 存储应用的策略
            AppPolicy appPolicy = new AppPolicy();
            appPolicy.setPolicies(JsonUtil.fromJson((String) loginResponse.getData().get("policy"), PolicyResponse.class).getPolicies());
            // The policy is saved as JSON so the WAITING branch of a later run can map fetched
            // certificates to aliases.
            ConfigStore.writeConfig(task.context, "APP_POLICY", JsonUtil.toJson(appPolicy));

            /***
             * 6, 签名初始化
             */

            SignInitRequest signInitRequest = new SignInitRequest();
            String signData = "";
            // Data starting with "SD_" is sent unchanged. Otherwise, if it parses as an
            // ActiveCodeBody, its signData field goes through CryptoUtil.xorDecode; if not, the
            // whole string does. If the decoded text then parses as an ActivationWrapper, that
            // wrapper's signData is sent; otherwise the decoded text itself is sent.
            if(!task.signData.startsWith("SD_")){
                ActiveCodeBody activeCodeBody = JsonUtil.fromJson(task.signData, ActiveCodeBody.class);
                signData = activeCodeBody!=null ? CryptoUtil.xorDecode(activeCodeBody.getSignData()) : CryptoUtil.xorDecode(task.signData);

                ActivationWrapper activationWrapper = JsonUtil.fromJson(signData,ActivationWrapper.class);

                signData =  activationWrapper!=null?activationWrapper.getSignData():signData;
            }else{
                signData = task.signData;
            }

            signInitRequest.setSignData(signData);
            signInitRequest.setAccessToken((String) loginResponse.getData().get("accessToken"));

            ApiResponse signInitResponse = HttpClient.post(task.context, "/mobile/v1/signinit", JsonUtil.toJson(signInitRequest), ApiResponse.class);
            if (signInitResponse.getCode() != 200) {
                // 签名初始化失败，直接抛异常返回错误
                throw new SignetException("0x12100000", signInitResponse.getMessage());
            }

            SignInitResult signInitResult = new SignInitResult();
            signInitResult.setSenderName((String) signInitResponse.getData().get("senderName"));
            signInitResult.setAlgoPolicy((String) signInitResponse.getData().get("algoPolicy"));
            signInitResult.setDataType((String) signInitResponse.getData().get("dataType"));
            signInitResult.setSignType((String) signInitResponse.getData().get("signType"));
            signInitResult.setMemo((String) signInitResponse.getData().get("memo"));
            signInitResult.setData((String) signInitResponse.getData().get("data"));
            // The sign parameters come from the response key signParame.
            signInitResult.setSignParams((String) signInitResponse.getData().get("signParame"));

            /***
             * 7, 初始化成功后，暂存参数信息到SessionStore
             */
            SessionStore.tempStore.put("TEMP_SIGNINIT_RESULT", JsonUtil.toJson(signInitResult));
            SessionStore.tempStore.put("TEMP_SIGN_JOB_ID", signInitRequest.getSignJobId());

            String certAlias = "";
            String ctrAlias = "";

            SignInitResult tempInitResult = JsonUtil.fromJson(SessionStore.tempStore.get("TEMP_SIGNINIT_RESULT"), SignInitResult.class);

            // RSA is tested first, so a policy naming both algorithms picks RSA. A signType of
            // AUTH picks the auth cert and random aliases, and any other value picks the sign
            // ones. For example, policy " sm2 " with type SIGN gives _SM2_SIGN_CERT and
            // _SM2_SIGN_RANDOM.
            if (tempInitResult.getAlgoPolicy().toUpperCase().trim().contains("RSA")) {
                certAlias = tempInitResult.getSignType().equalsIgnoreCase("AUTH") ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT";
                ctrAlias = tempInitResult.getSignType().equalsIgnoreCase("AUTH") ? "_RSA_AUTH_RANDOM" : "_RSA_SIGN_RANDOM";
            } else if (tempInitResult.getAlgoPolicy().toUpperCase().trim().contains("SM2")) {
                certAlias = tempInitResult.getSignType().equalsIgnoreCase("AUTH") ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT";
                ctrAlias = tempInitResult.getSignType().equalsIgnoreCase("AUTH") ? "_SM2_AUTH_RANDOM" : "_SM2_SIGN_RANDOM";
            }

            // 使用签名初始化的返回结果，进行签名
            String signedData = CryptoUtil.sealData(task.context,
                    certAlias,
                    ctrAlias,
                    tempInitResult.getAlgoPolicy(),
                    tempInitResult.getDataType(),
                    tempInitResult.getData(),
                    tempInitResult.getSignParams(),
                    currentMsspId,
                    task.pin);

            /***
             *8, 签名完成
             */
            String signJobId = SessionStore.tempStore.get("TEMP_SIGN_JOB_ID");
            SignFinishRequest signFinishRequest = new SignFinishRequest();
            // The token is read back from CertStore, where the login step stored it for the same
            // mssp id.
            signFinishRequest.setAccessToken(CertStore.getInstance(task.context).getValue(currentMsspId, "_TOKEN"));
            signFinishRequest.setSignedData(signedData);
            signFinishRequest.setSignJobId(signJobId);

            ApiResponse signFinishResponse = HttpClient.post(task.context, "/mobile/v1/signfinish", JsonUtil.toJson(signFinishRequest), ApiResponse.class);
            if (signFinishResponse.getCode() != 200) {
                // 签名完成失败
                throw new SignetException(signFinishResponse.getMessage());
            }

            // 签名完成成功，记录结果供外界读取
            String userCert = CertStore.getInstance(task.context).getValue(currentMsspId, certAlias);
            // These are the keys SignDataRequest.onFinish reads for an online result. The list
            // holds a single item carrying the returned signature.
            SessionStore.sessionData.put("USER_CERT", userCert);
            SessionStore.sessionData.put("SIGN_DATA_JOB_ID", signJobId);
            List<SignDataItem> signDataList = new ArrayList<>();
            SignDataItem signDataItem = new SignDataItem();
            signDataItem.setSignature((String) signFinishResponse.getData().get("signature"));
            signDataList.add(signDataItem);
            SessionStore.sessionData.put("USER_CERT", CertStore.getInstance(task.context).getValue(currentMsspId, certAlias));
            SessionStore.sessionData.put("SIGN_DATA_LIST", signDataList);
            SessionStore.sessionData.put("SIGN_DATA_JOB_ID", signJobId);
            SessionStore.sessionData.put("USER_PIN", task.pin);
            // This point is reached only when every step succeeded; failures leave their details
            // to AuthResults.report instead.
            SessionStore.sessionData.put("ERR_CODE", "0x00000000");
            SessionStore.sessionData.put("ERR_MSG", "成功");

        }catch (SignetException se) {
            // Only SignetException is caught. Any other exception leaves run, but the finally
            // block still calls onResult first.
            AuthResults.report(se);
        } finally {
            // onResult runs on this worker thread, not the Android main thread, so callers must
            // post UI work themselves.
            task.onResult(ResultSession.getInstance().buildResult());
        }
    }
}
