/*
 * Refreshes the master authorization token. refreshToken POSTs the current token, user id and
 * device info. It stores the new tokens from the response headers and body in LoginPrefs and
 * JsonObjectRequest, then reports the outcome to an optional ValueCallBack. VolleyRequestManager
 * calls it to resend a request after a 401 or 403. A reply whose text asks the user to log in on
 * another device starts OffLineActivity, forcing the user offline.
 */
package com.elviro.annetconsultation.network;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.OffLineActivity;
import com.elviro.annetconsultation.activity.login.LoginPrefs;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DeviceUtil;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class TokenRefresher {

    /**
     * When JsonObjectRequest.getMasterAuthorization() is empty, nothing is sent and callBack is never invoked.
     */
    public static void refreshToken(final ValueCallBack<String> callBack) {
        if (!TextUtils.isEmpty(JsonObjectRequest.getMasterAuthorization())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", JsonObjectRequest.getMasterAuthorization());
            params.put("userId", UserSession.getUserId());
            params.put("device", DeviceUtil.getDeviceInfo(CCPApplication.getInstance()));

            LogUtils.logDebug("更新Token");

            // postJsonWithHeaders has no token-refresh wrapper, so a 401 or 403 on this call goes
            // to the error handler below rather than triggering another refresh. With no network
            // or a proxy set, that method stops early and callBack is never invoked.
            VolleyRequestManager.getInstance().postJsonWithHeaders("https://hospital.consult.example/doctor/refreshToken", responseHeaders -> {
                // The header listener runs while Volley parses the response, before the body
                // listener below, so the tokens from the headers are stored first.
                LoginPrefs prefs = new LoginPrefs();
                prefs.putHospitalTokenFrom(responseHeaders);
                prefs.putMasterAuthorizationFrom(responseHeaders);
                prefs.apply();
            }, result -> {
                InternetHospitalResponse<ResponseMessage<String>> response = (InternetHospitalResponse<ResponseMessage<String>>) JsonUtils.fromJson(result.toString(), new TypeToken<InternetHospitalResponse<ResponseMessage<String>>>() {
                }.getType());

                // An unparsable body or a non-zero code reports -1 with the server's error text,
                // or with an empty string when nothing was parsed.
                if (response == null || response.getCode() != 0) {
                    if (callBack != null) callBack.onError(-1, response != null ? response.getError() : "");

                } else {
                    ResponseMessage<String> net = response.getData();
                    // Success needs both code "OK" and message "success". The token in data then
                    // replaces the stored copy and the in-memory value that refreshToken itself
                    // reads.
                    if ("OK".equals(net.getCode()) && "success".equals(net.getMessage())) {
                        String masterAuthorization = net.getData();
                        // 重新缓存一次token
                        new LoginPrefs().putMasterAuthorization(masterAuthorization);
                        JsonObjectRequest.setMasterAuthorization(masterAuthorization);

                        if (callBack != null) callBack.onSuccess(masterAuthorization);

                    } else {
                        //提示换设备登录
                        if (result.toString().contains("换设备登录")) {
                            // The check runs against the whole raw response, so the phrase
                            // anywhere in it forces the user offline before callBack receives the
                            // error.
                            forceOffline();
                        }

                        if (callBack != null) callBack.onError(-1, net.getMessage());
                    }
                }
            }, error -> {
                // Volley errors close all dialogs and show a toast, but callBack is not invoked on
                // this path.
                DialogUtil.dismissAll();
                ToastUtils.showToast("请求异常");
                LogUtils.handleVolleyError(error);

            }, params);

        }
    }

    private static void forceOffline() {
        LogUtils.logMessage("强制下线！");

        Intent intent = new Intent();
        intent.setClass(CCPApplication.getInstance(), OffLineActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        CCPApplication.getInstance().startActivity(intent);
    }
}
