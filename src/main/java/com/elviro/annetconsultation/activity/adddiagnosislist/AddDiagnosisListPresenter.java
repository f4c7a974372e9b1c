/*
 * Serializes the diagnosis list together with the wcn into a DiagnosisData JSON string and posts
 * it to a fixed diagnose/add URL. The reply is then turned into onSubmitSuccess or onSubmitFailed
 * on the view. A null or empty list sends nothing and calls neither method.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.commit.DiagnosisData;
import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONObject;

/**
 * 主诊Presenter
 */
public class AddDiagnosisListPresenter extends BasePresenterImpl<AddDiagnosisListView> {
    /**
     * 提交诊断
     *
     * @param diagnosisList 诊断列表
     */
    public void submitDiagnoses(List<Diagnosis> diagnosisList, String wcn) {
        if (diagnosisList != null && diagnosisList.size() >= 1) {
            String url = "http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/diagnose/add";
            //gson 忽略未使用Expose注解标记的字段
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").excludeFieldsWithoutExposeAnnotation().create();
            // The Gson built above writes only @Expose fields and formats dates as yyyy-MM-dd
            // HH:mm:ss, so fields without the annotation are left out of the request.
            String json = gson.toJson(new DiagnosisData(diagnosisList, wcn), DiagnosisData.class);
            VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                    this::handleSubmitResponse, this::handleSubmitError, json);
        }
    }

    /***
     *  处理提交主诊后的返回结果
     * @param json 返回的json数据
     */
    private void handleSubmitResponse(JSONObject json) {
        // The view is checked first because the reply can arrive after the screen is gone; in that
        // case nothing is logged.
        if (view == null) {
            return;
        }
        LogUtils.logMessage(json.toString());
        ResponseMessage<Object> responseMessage = JsonUtils.fromJson(json, new TypeToken<ResponseMessage<Object>>() {}.getType());
        // Success needs code "0" and message "success"; this endpoint checks "0" where the bank
        // card endpoint checks "OK".
        if (responseMessage.getCode().equals("0") && responseMessage.getMessage().equals("success")) {
            view.onSubmitSuccess();
        } else {
            view.onSubmitFailed();
        }
    }

    /**
     * 请求失败
     * @param error 请求错误回调
     */
    private void handleSubmitError(VolleyError error) {
        LogUtils.handleVolleyError(error);
        if (view == null) {
            return;
        }
        view.onSubmitFailed();
    }

}
