/*
 * Requests a URL through VolleyHelper, parses the reply with Gson into
 * ResponseMessage<LisImageBean> and hands the bean to the attached view. A blank URL, a reply that
 * fails the checks and a network error all end in updateData(null) when a view is attached, so an
 * attached view gets one call per request.
 */
package com.elviro.annetconsultation.fragment.gaopaiyi;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class GaoPaiYiPresenter implements GaoPaiYiContract.Presenter {
    private GaoPaiYiContract.View mView;


    @Override
    public void attachView(GaoPaiYiContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void loadingData(String gaoPaiYiUrl) {
        if (StringUtil.StringisEmpty(gaoPaiYiUrl)) {
            if (mView != null) {
                mView.updateData(null);
            }
            return;
        }
        VolleyHelper.getInstance().getRequestByGET(gaoPaiYiUrl, response -> {
            LogUtil.info(response.toString());
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can build a
            // LisImageBean for the data field instead of a plain map.
            Type jsonType = new TypeToken<ResponseMessage<LisImageBean>>() {
            }.getType();
            ResponseMessage<LisImageBean> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // A reply counts only when code is exactly "OK" and message is exactly "success".
            // Calling equals on the literals also handles null fields.
            if (responseMessage != null && "OK".equals(responseMessage.getCode())
                    && "success".equals(responseMessage.getMessage())) {
                Object data = responseMessage.getData();
                if (data instanceof LisImageBean) {
                    LisImageBean lisImageBean = (LisImageBean) data;
                    if (mView != null) {
                        mView.updateData(lisImageBean);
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
