/*
 * Sends check-appointment requests to the doctor-advice server: submitting a new appointment,
 * cancelling one, and loading a hospital's check-item list. Orders are serialized with Gson using
 * the yyyy-MM-dd HH:mm:ss date pattern and posted as a form body. Each Volley callback parses the
 * reply into a ResponseMessage and reports to the attached view. A reply counts as success only
 * when its code is "0" and its message is "success"; other replies and network errors go to the
 * matching failure callback, and the submit and cancel handlers also dismiss the waiting dialog.
 */
package com.elviro.annetconsultation.activity.applycheck;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.commit.ApplyCheckOrder;
import com.elviro.annetconsultation.bean.commit.CheckItem;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ApplyCheckPresenter extends BasePresenterImpl<ApplyCheckView> {
    //取消预约
    public void cancelAppointment(ApplyCheckOrder order) {
        // Date fields are written as text in this 24-hour pattern rather than in Gson's default
        // date format.
        String json = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create().toJson(order, ApplyCheckOrder.class);
        VolleyRequestManager.getInstance().postJsonWithFormBody("http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/medicalAppointment/cancelAppointment",
                response -> handleCancelResponse(order, response),
                error -> handleCancelError(order, error), json);
    }

    private void handleCancelResponse(ApplyCheckOrder order, JSONObject response) {
        // Response callbacks can fire after the screen is gone; with no view attached, the reply
        // is ignored.
        if (view == null) {
            return;
        }
        LogUtils.logMessage(response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage<Object> responseMessage = JsonUtils.parseResponse(response, type);
        // On failure, the view receives the order's FinOprOrderRecord along with the server's
        // message.
        if (responseMessage.getCode().equals("0") && responseMessage.getMessage().equals("success")) {
            //取消预约成功
            view.onCancelSuccess();
        } else {
            //取消预约失败
            view.onCancelFailed(order.getFinOprOrderRecord(), responseMessage.getMessage());
        }
        DialogUtil.dismissAll();
    }

    private void handleCancelError(ApplyCheckOrder order, VolleyError error) {
        // Network errors close the dialog before anything else, even if the view is already gone.
        DialogUtil.dismissAll();
        LogUtils.logMessage("取消预约失败：" + error.toString());
        if (view != null) {
            view.onCancelFailed(order.getFinOprOrderRecord(), error.getMessage());
        }
    }

    //提交预约申请
    public void addAppointment(ApplyCheckOrder order) {
        order.getFinOprOrderRecord();
        order.getMetOprApplyFromLog();
        String json = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create().toJson(order, ApplyCheckOrder.class);
        VolleyRequestManager.getInstance().postJsonWithFormBody("http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/medicalAppointment/add",
                response -> handleAddResponse(order, response),
                error -> handleAddError(error), json);
    }

    private void handleAddResponse(ApplyCheckOrder order, JSONObject response) {
        if (view == null) {
            return;
        }
        LogUtils.logMessage(response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage<Object> responseMessage = JsonUtils.parseResponse(response, type);
        // A successful submit hands the same order object back to the view.
        if (responseMessage.getCode().equals("0") && responseMessage.getMessage().equals("success")) {
            //预约成功
            view.onAddSuccess(order);
        } else {
            //预约失败
            view.onAddFailed(responseMessage.getMessage());
        }
        DialogUtil.dismissAll();
    }

    private void handleAddError(VolleyError error) {
        DialogUtil.dismissAll();
        LogUtils.handleVolleyError(error);
        if (view != null) {
            // Network errors report an empty message; only server rejections pass text to
            // onAddFailed.
            view.onAddFailed("");
        }
    }

    //获取检查项目列表
    public void loadCheckItems(String hospitalId) {
        // hospitalId is appended as the final path segment of the URL.
        String url = "http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/medicalOrder/getMedicalOrderList/" + hospitalId;
        VolleyRequestManager.getInstance().postJson(url,
                response -> handleCheckItemsResponse(response),
                error -> handleCheckItemsError(error));
    }

    private void handleCheckItemsResponse(JSONObject response) {
        if (view == null) {
            return;
        }
        LogUtils.logMessage(response.toString());
        Type type = new TypeToken<ResponseMessage<List<CheckItem>>>() {
        }.getType();
        // The reply is parsed with its own Gson rather than JsonUtils, so date fields in each
        // CheckItem are read with the same yyyy-MM-dd HH:mm:ss pattern.
        ResponseMessage<List<CheckItem>> responseMessage = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create().fromJson(response.toString(), type);
        if (responseMessage.getCode().equals("0") && responseMessage.getMessage().equals("success")) {
            //查找成功
            List<CheckItem> items = responseMessage.getData();
            view.showCheckItems(items);
        } else {
            //查找失败
            LogUtils.logMessage("加载检查项目失败");
            // null is the failure signal; the network-error path below sends it too.
            view.showCheckItems(null);
        }
    }

    private void handleCheckItemsError(VolleyError error) {
        LogUtils.logMessage("加载检查项目失败" + error);
        if (view != null) {
            view.showCheckItems(null);
        }
    }
}
