/*
 * Lazily builds one shared OSS client whose credentials come from a federation provider. Whenever
 * the SDK calls getFederationToken, the provider makes a blocking, signed GET to the hospital
 * server and maps the JSON reply into key data. It turns the expiration text into epoch seconds
 * for the token. The client endpoint and the token URL both pass through ServerRedirect.rewrite
 * before use. The client and bucket name are read by the ALiYunTools upload and download helpers.
 */
package com.elviro.annetconsultation.tools;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ALiYunOssKey;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ALiYunOSSClient {

    /**
     * Cached client, null until the first getOssClient call builds it; every later call returns
     * this same instance.
     */
    public static OSSClient ossClient = null;

    /**
     * bucket名称
     */
    public static final String bucketName = "annetinfo1";

    /**
     * OSS访问地址
     */
    public static final String endpoint = "https://oss.consult.example";

    /**
     * Synchronized so that two threads calling for the first time cannot each build and assign
     * their own client.
     */
    public static synchronized OSSClient getOssClient() {

        if (ossClient != null) { //只要这里是非null值，那么其他线程也可以直接返回
            return ossClient;
        }
        // 在移动端建议使用STS的方式初始化OSSClient，访问凭证会定时过期，需要更新OSSClient里的访问凭证。
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {

                    // One millisecond timestamp string is sent as a header and also fed into the
                    // sign, so the server can check them against each other.
                    String timeStamp = System.currentTimeMillis() + "";
                    String token = JsonObjectRequest.token;
                    // The sign is computed from the same timestamp and the current request token,
                    // which are sent alongside it.
                    String sign = JsonObjectRequest.getSign(timeStamp, token);

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .get()
                            .header("token", token)
                            .header("timestamp", timeStamp)
                            .header("sign", sign)
                            .url(com.elviro.annetconsultation.network.ServerRedirect.rewrite("https://hospital.consult.example/oss/getSecurityToken"))
                            .build();
                    Call call = client.newCall(request);
                    // execute() blocks until the reply arrives, on whatever thread the SDK uses to
                    // ask for credentials.
                    Response response = call.execute();
                    String jsonResult = response.body().string();
                    Type type = new TypeToken<InternetHospitalResponse<ALiYunOssKey>>() {
                    }.getType();
                    InternetHospitalResponse<ALiYunOssKey> aLiYunOssKeyInternetHospitalResponse = (InternetHospitalResponse<ALiYunOssKey>) JsonUtil.json2Bean(jsonResult, type);
                    if (aLiYunOssKeyInternetHospitalResponse != null && aLiYunOssKeyInternetHospitalResponse.getData() != null) {
                        ALiYunOssKey aLiYunOssKey = aLiYunOssKeyInternetHospitalResponse.getData();

                        // The expiration is expected as text like "yyyy-MM-dd HH:mm:ss" and is
                        // read in the device's default time zone, since no zone is set on the
                        // format.
                        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date parse = dff.parse(aLiYunOssKey.getExpiration());
                        // The token expects seconds, so milliseconds are divided by 1000; for
                        // example, 1,700,000,000,000 ms becomes 1,700,000,000.
                        return new OSSFederationToken(aLiYunOssKey.getAccessKeyId(), aLiYunOssKey.getAccessKeySecret(), aLiYunOssKey.getSecurityToken(), parse.getTime() / 1000);
                    }
                } catch (Exception e) {
                    // Network, JSON and date-parse errors all end here and are only logged.
                    LogUtil.e(e);
                }
                // Reached on any exception and when the reply or its data is null, leaving the SDK
                // without credentials for that request.
                return null;
            }
        };

        // Uses the application context, so the cached client does not hold on to any activity.
        ossClient = new OSSClient(CCPApplication.getInstance(), com.elviro.annetconsultation.network.ServerRedirect.rewrite(endpoint), credentialProvider);
        return ossClient;
    }
}
