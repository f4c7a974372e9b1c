/*
 * Serializes a surgical application order to JSON and posts it as a form body, then tells the
 * attached view whether the submission succeeded. submitOrder hands the order to sendOrder, and
 * the network layer calls back onSubmitResponse or onSubmitFailure. Neither callback shows the
 * loading dialog, but every path through both dismisses it, even when the view has been detached.
 */
package com.elviro.annetconsultation.activity.applysurgery;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.commit.SurgicalApplicationOrder;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ApplySurgeryPresenter extends BasePresenterImpl<ApplySurgeryView> {

    // 提交手术申请单
    private void sendOrder(SurgicalApplicationOrder order){
        // Dates in the order are written as "yyyy-MM-dd HH:mm:ss" instead of Gson's default date
        // format.
        String content = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(order, SurgicalApplicationOrder.class);
        VolleyRequestManager.getInstance().postJsonWithFormBody("http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/surgicalApplication/add",
                this::onSubmitResponse, this::onSubmitFailure, content);
    }

    private void onSubmitResponse(JSONObject result){
        // A null view means the presenter is no longer attached, so only the dialog is cleaned up.
        if (view == null) {
            DialogUtil.dismiss();
            return;
        }
        LogUtils.logJson(result.toString());
        ResponseMessage responseMessage = JsonUtils.fromJson(result, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        // Success needs both the code "0" and the message "success". Any other pair counts as a
        // failure.
        if ((responseMessage.getCode().equals("0") && responseMessage.getMessage().equals("success"))) {
            view.showSubmitSuccess();
        } else {
            view.showSubmitFailure();
        }
        DialogUtil.dismiss();
    }

    private void onSubmitFailure(VolleyError error){
        DialogUtil.dismiss();
        LogUtils.logError(error);
        if(view != null){
            view.showSubmitFailure();
        }
    }

    public void submitOrder(SurgicalApplicationOrder order){
        sendOrder(order);
    }

}
