/*
 * Serializes a list of medical orders to JSON, POSTs it through the shared VolleyHelper, and maps
 * the reply onto the view's commitSuccess or commitFail.
 */
package com.elviro.annetconsultation.activity.addprescriptionlist;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 新增医嘱的Presenter
 */
public class AddPrescriptionListPresenter extends BasePresenterImpl<AddPrescriptionListContract.View>
        implements AddPrescriptionListContract.Presenter {
    public void commitRequest(List<MedicalOrder> medicalOrderList) {
        // A null or empty list returns at once, so no request is sent and no view callback fires.
        if (medicalOrderList == null || medicalOrderList.size() < 1) {
            return;
        }
        String url = "http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/medicalOrder/add";
        // Only fields marked with Gson's @Expose are serialized, and Date fields are written in
        // yyyy-MM-dd HH:mm:ss form.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String jsonStr = gson.toJson(medicalOrderList);
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            // The view may have been detached while the request was in flight.
            if (mView == null) {
                return;
            }
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // Success needs both code "0" and message "success"; code "0" with any other message
            // still counts as failure.
            if (responseMessage.getCode().equals("0") && responseMessage.getMessage().equals("success")) {
                mView.commitSuccess();
            } else {
                mView.commitFail();
            }
            CommandTools.closeProgressDialog();
        }, error -> {
            // On a request error, the dialog closes and a toast shows even with no view, but
            // commitFail reaches only an attached view.
            CommandTools.closeProgressDialog();
            LogUtil.info(error);
            ToastUtil.showMessage("提交数据错误");
            if (mView != null)
                mView.commitFail();
        }, jsonStr);
    }
}
