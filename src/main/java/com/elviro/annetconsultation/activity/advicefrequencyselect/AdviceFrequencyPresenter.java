/*
 * Fetches the list of advice frequencies from the app server and hands it to the attached view.
 * Any failure, whether the server rejects the request or the network call errors, makes the view
 * fall back to its built-in default list instead. Replies arrive on Volley callbacks, so each
 * handler checks that a view is still attached before touching it.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AdviceFrequencyPresenter extends BasePresenterImpl<AdviceFrequencyView> {
    //加载频次明细，用于选择频次
    public void loadFrequencies() {
        String url = ServerUrls.getAppUrl() + "/doctorAdvice/findAllFrequency";
        // This is a GET request; the two lambdas route the parsed JSON or the Volley error to the
        // handlers below.
        VolleyRequestManager.getInstance().getJson(url,
                response -> handleFrequencyResponse(response),
                error -> handleFrequencyError(error));
    }

    private void handleFrequencyResponse(JSONObject response) {
        LogUtils.logMessage(response.toString());
        Type type = new TypeToken<ResponseMessage<List<AdviceFrequencyBean>>>() {
        }.getType();
        ResponseMessage<List<AdviceFrequencyBean>> responseMessage = JsonUtils.parseResponse(response, type);
        // The code must be "OK" and the message must be "success"; any other combination counts as
        // failure and shows the defaults.
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            //查找成功
            List<AdviceFrequencyBean> lists = responseMessage.getData();
            if (view != null) {
                view.showFrequencies(lists);
            }
        } else {
            //查找失败，显示默认频次
            if (view != null) {
                view.showDefaultFrequencies();
            }
        }
    }

    private void handleFrequencyError(VolleyError error) {
        //查找失败，显示默认频次
        if (view != null) {
            view.showDefaultFrequencies();
        }
        LogUtils.handleVolleyError(error);
    }
}
