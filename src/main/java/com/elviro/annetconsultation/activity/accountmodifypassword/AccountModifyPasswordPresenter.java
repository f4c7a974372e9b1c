/*
 * Sends a password reset to the app server and reports the result to the view. resetPassword posts
 * the request and handleResetResponse turns the reply into success or failure. A Volley error
 * becomes a failure with the net_error message.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.hospital.szykyy.R;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountModifyPasswordPresenter extends BasePresenterImpl<AccountModifyPasswordView> {

    /**
     * Succeeds only when the code is "OK" and the message is "success"; otherwise the server's
     * code and message are passed to the view.
     */
    private void handleResetResponse(JSONObject response) {
        LogUtils.logWithTag(AccountModifyPasswordPresenter.class, response.toString());
        ResponseMessage<Object> responseMessage = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            if (view != null) {
                view.onModifySuccess();
            }
        } else {
            if (view != null) {
                view.showModifyFailed(responseMessage.getCode(), responseMessage.getMessage());
            }
        }
    }
    /**
     * Both passwords are sent as MD5 hex strings, the old one under "password" and the new one
     * under "confirmPwd". A network error reports an empty code.
     */
    public void resetPassword(String userId, String oldPwd, String newPwd) {
        String appUrl = ServerUrls.getAppUrl();
        String url = appUrl + "/users/resetPassword";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("password", CommonUtil.md5Hex(oldPwd));
        params.put("confirmPwd", CommonUtil.md5Hex(newPwd));
        VolleyRequestManager.getInstance().postParams(url, response -> handleResetResponse(response), error -> {
            LogUtils.handleVolleyErrorFor(AccountModifyPasswordPresenter.class, error);
            if (view != null) {
                view.showModifyFailed("", CommonUtil.getStringRes(R.string.net_error));
            }
        }, params);
    }
}
