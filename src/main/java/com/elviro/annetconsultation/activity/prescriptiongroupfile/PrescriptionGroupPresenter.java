/*
 * Loads a prescription group's details over two requests started together. One goes through
 * DataRequest and ends in onGroupDetailsParsed, which hands the view a parsed GroupDetails list.
 * The other is a Volley JSON GET whose body Gson turns into a ResponseMessage<DrugCallBack> for
 * onDrugInfoLoaded. Every callback checks the view field before using it, so a result that arrives
 * after the view is gone is dropped.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.dictionary.DrugCallBack;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 处方套餐文件的Presenter
 */
public class PrescriptionGroupPresenter extends BasePresenterImpl<PrescriptionGroupFileView> {

    private void onGroupDetailsParsed(boolean success, String json) {
        // Starts as an empty list, so a failed load shows the view an empty detail list rather
        // than null.
        List<GroupDetails> groupDetails = new ArrayList<>();
        if (success) {
            groupDetails = JsonParser.parseGroupDetails(json);

        }
        if(view != null) {
            view.showGroupDetails(groupDetails);
        }
    }


    /**
     * 处理套餐详情请求结果
     */
    private void onGroupDetailResponse(JSONObject jsonObject) {
        if (view == null) {
            return;
        }
        LogUtils.logMessage(jsonObject.toString());
        Type type = new TypeToken<ResponseMessage<DrugCallBack>>() {
        }.getType();
        String json = jsonObject.toString();
        // The date pattern lets Gson read date fields written as year-month-day followed by hours,
        // minutes and seconds.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        ResponseMessage<DrugCallBack> res = gson.fromJson(json, type);
        // The code must be "0" and the message must be "success"; any other reply gives the view
        // null, the same as a network error.
        if (res.getCode().equals("0") && res.getMessage().equals("success")) {
            DrugCallBack bean = res.getData();
            view.onDrugInfoLoaded(bean);
        } else {
            LogUtils.logMessage("加载检查项目失败");
            view.onDrugInfoLoaded(null);
        }
    }

    private void onGroupDetailError(VolleyError error) {
        LogUtils.logMessage("加载检查项目失败" + error);
        if (view != null) {
            view.onDrugInfoLoaded(null);
        }
    }

    public void loadGroupDetail(String groupId) {
        // Both requests start here with the same group id; the first reports through
        // showGroupDetails and the second through onDrugInfoLoaded.
        DataRequest.getGroupDetails(groupId, this::onGroupDetailsParsed);
        // 加载套餐详情信息
        String url = "http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/group/getGroupDetail/" + groupId;
        VolleyRequestManager.getInstance().getJson(url, this::onGroupDetailResponse, this::onGroupDetailError);
    }
}
