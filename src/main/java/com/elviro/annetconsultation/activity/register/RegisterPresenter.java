/*
 * Performs the two network steps of phone registration for a RegisterView. It requests a
 * verification code through TencentImHelper, and it posts the phone, the MD5-hashed password and
 * the code to the registerByPhone2 endpoint. The reply is parsed as
 * ResponseMessage<UserBaseInfoBean>. It counts as success only with code "OK", message "success"
 * and data holding a non-blank user id; every other reply goes to onRegisterFail with the server
 * message. When no view is attached, the result is only logged.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterPresenter extends BasePresenterImpl<RegisterView> {

    /**
     * description：根据手机号获取验证码
     * param: [phone]
     */

    public void sendIdentifyCode(final String phone) {
        // A blank phone number is logged and no request is made.
        if (CommonUtil.isBlank(phone)) {
            LogUtils.logWithTag(RegisterPresenter.class, "getIdentify ---- 手机号为空！");
            return;
        }

        TencentImHelper.getPhoneCode(phone, new ResponseCallBack() {
            @Override
            public void failCallBack(String error_message) {
                ToastUtils.show(error_message);
            }

            @Override
            public void successCallBack(Object response_object) {
                // The sent toast appears only when the callback delivers a non-null response.
                if (response_object != null) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.success_send_identify));
                }
            }
        });
    }

    /**
     * description：用户手机注册
     * param: [phone, password, identifyCode]
     */
    public void registerByPhone(final String phone, final String password, final String identifyCode) {
        String mUrl = ServerUrls.getAppUrl() + "/users/registerByPhone2";
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // The password is sent as an MD5 hex digest rather than as typed.
        params.put("password", CommonUtil.md5Hex(password));
        params.put("securityCode", identifyCode);
        // Network errors are only logged; the view gets no callback for them.
        VolleyRequestManager.getInstance().requestJson(mUrl, response -> handleRegisterResponse(response),
                error -> LogUtils.handleVolleyErrorFor(RegisterPresenter.class, error), params, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleRegisterResponse(JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage responseBean = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
        }.getType());
        // A null view means the screen has detached, so the result cannot be shown.
        if (view != null) {
            if (responseBean.getCode().equals("OK") && "success".equals(responseBean.getMessage())) {
                UserBaseInfoBean baseInfoBean = (UserBaseInfoBean) responseBean.getData();
                // A reply marked successful but lacking data or a user id is still treated as a
                // failure, and it passes the "success" message on to the view.
                if (baseInfoBean == null || CommonUtil.isBlank(baseInfoBean.getUserId())) {
                    view.onRegisterFail(responseBean.getMessage());
                } else {
                    view.onRegisterSuccess(baseInfoBean);
                }
            } else {
                view.onRegisterFail(responseBean.getMessage());
            }
        } else {
            LogUtils.logWithTag(RegisterPresenter.class, "registerByPhone ---- mView == null");
        }
    }

}
