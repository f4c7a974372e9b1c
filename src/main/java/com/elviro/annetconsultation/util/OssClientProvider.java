/*
 * Builds one shared OSS client on first request and returns that same instance on later calls. The
 * client gets a credential provider that, each time it is asked for a token, makes a signed,
 * blocking HTTP GET to the backend. It parses the JSON reply and turns the key id, secret,
 * security token and expiration into a federation token. The getter is synchronized on the class,
 * so two first calls cannot both build a client.
 */
package com.elviro.annetconsultation.util;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ALiYunOssKey;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OssClientProvider {

    public static OSSClient ossClient;

    /**
     * 获取ossClient实例，必须保证只有一个实例。
     */
    public synchronized static OSSClient getOssClient() {
        if (ossClient != null) {
            return ossClient;
        }

        // Called whenever the OSS SDK needs credentials; each call does network I/O on the calling
        // thread.
        com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider credentialProvider = new com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    String timestamp = System.currentTimeMillis() + "";
                    // The timestamp string that is signed is the same one sent in the timestamp
                    // header.
                    String sign = JsonObjectRequest.getSign(timestamp, JsonObjectRequest.token);
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                        .get()
                        .header("token", JsonObjectRequest.token)
                        .header("timestamp", timestamp)
                        .header("sign", sign)
                        .url(com.elviro.annetconsultation.network.ServerRedirect.rewrite("https://api.example/oss/getSecurityToken"))
                      .build();
                    Response execute = client.newCall(request).execute();
                    String responseStr = execute.body().string();
                    Type type = new TypeToken<InternetHospitalResponse<ALiYunOssKey>>() {
                    }.getType();
                    InternetHospitalResponse<ALiYunOssKey> result = (InternetHospitalResponse<ALiYunOssKey>) JsonUtils.fromJson(responseStr, type);

                    if (result != null && result.getData() != null) {
                        ALiYunOssKey data = result.getData();

                        String res = data.getExpiration();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.US);
                        // Parsed in the device's default time zone; an unparseable value throws
                        // and lands in the catch below.
                        Date date = sdf.parse(res);

                        // The expiration is passed in seconds since the epoch, so the milliseconds
                        // are divided by 1000.
                        return new OSSFederationToken(data.getAccessKeyId(), data.getAccessKeySecret(), data.getSecurityToken(), date.getTime() / 1000);
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }
              // Reached on any exception or when the reply has no data, in which case the provider
              // yields null.
              return null;
            }
        };

        // Uses the application instance as context, so the client is not tied to any screen.
        ossClient = new OSSClient(CCPApplication.getInstance(), com.elviro.annetconsultation.network.ServerRedirect.rewrite("https://storage.example"), credentialProvider);
        return ossClient;
    }
}
