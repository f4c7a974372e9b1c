/*
 * Fetches an image record over HTTP GET and reports it to the view. loadingData skips the request
 * when the URL is empty. Otherwise VolleyHelper's success callback parses the JSON into a
 * ResponseMessage wrapping a LisImageBean, and the error callback logs the failure. Every outcome
 * other than a valid bean ends in updateData(null).
 */
package com.elviro.annetconsultation.activity.showimage;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

/**
 * 图片presenter
 */
public class ShowImagePresenter extends BasePresenterImpl<ShowImageContract.View>  implements ShowImageContract.Presenter{
    @Override
    public void loadingData(String GaoPaiYiUrl) {
        // An empty URL reports null at once without sending any request.
        if (StringUtil.StringisEmpty(GaoPaiYiUrl)){
            if (mView != null) {
                mView.updateData(null);
            }
            return;
        }
        VolleyHelper.getInstance().getRequestByGET(GaoPaiYiUrl, response -> {
            LogUtil.info(response.toString());
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds the data
            // field as a LisImageBean instead of a generic map.
            Type type = new TypeToken<ResponseMessage<LisImageBean>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, type);
            // Only code "OK" together with message "success" counts; code "OK" with any other
            // message falls through to the null update below.
            if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                Object data = responseMessage.getData();
                if (data instanceof LisImageBean) {
                    LisImageBean lisImageBean = (LisImageBean) data;
                    if (mView != null) {
                        mView.updateData(lisImageBean);
                        // Returning here keeps the fallback below from overwriting the bean with
                        // null.
                        return;
                    }
                }
            }
            if (mView != null) {
                mView.updateData(null);
            }
        }, error -> {
            LogUtil.info(error.toString());
            if (mView != null) {
                mView.updateData(null);
            }
        });
    }
}
