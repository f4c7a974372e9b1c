/*
 * Fetches a screen service record for a given id with a GET to /version/getScreen/{id} and hands
 * the typed result to a ResponseCallBack. The reply is parsed as
 * ResponseMessage<ScreenServiceInfoBean>. Success is reported only when the envelope is
 * "OK"/"success" and its data really is a ScreenServiceInfoBean.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class ScreenVersionApi {
    private static final ScreenVersionApi instance = new ScreenVersionApi();

    private ScreenVersionApi() {

    }

    public static ScreenVersionApi getInstance() {
        return instance;
    }

    private void handleScreenResult(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response, new TypeToken<ResponseMessage<ScreenServiceInfoBean>>() {}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // instanceof is also false for null data, so an "OK" envelope without data goes to
            // failCallBack with a fixed message.
            if (responseMessage.getData() instanceof ScreenServiceInfoBean) {
                callBack.successCallBack((ScreenServiceInfoBean) responseMessage.getData());
                return;
            }
            callBack.failCallBack("responseMessage.getData() instanceof ScreenServiceInfoBean 对象转换失败！");
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    public void getScreen(String henId, ResponseCallBack callBack) {
        String requestUrl = ServerUrls.getAppUrl()+"/version/getScreen/" + henId;
        // Unlike the referral requests, a transport error is reported to the caller without being
        // logged. henId is appended to the path unencoded.
        VolleyRequestManager.getInstance().getJson(requestUrl, response -> handleScreenResult(callBack,response), error -> {
            callBack.failCallBack(error.getMessage());
        });
    }
}
