/*
 * Loads one prescription group for its view by firing two separate requests with the same group
 * id. One goes through BackstageInterface, and its reply is parsed into detail rows. The other is
 * an HTTP GET whose JSON reply becomes a drug payload. Each result reaches the view through its
 * own callback, and each callback checks mView first, so a detached view is sent nothing.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.dictionary.DrugCallBack;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrescriptionGroupFilePresenter extends BasePresenterImpl<PrescriptionGroupFileContract.View> implements PrescriptionGroupFileContract.Presenter {


    public void loadData(String group_id) {
        BackstageInterface.requestGroupDetails(group_id, (isSuccess, obj) -> {
            // Starts empty so that a failed request still reaches loadSucceed, with zero rows.
            List<GroupDetails> groupDetails = new ArrayList<>();
            if (isSuccess) {
                groupDetails = XmlUtil.parseGroupDetails(obj);
            }
            if (mView != null) {
                mView.loadSucceed(groupDetails);
            }
        });

        // The group id is appended as the last path segment of the detail endpoint.
        String url = "http://203.0.113.10:9674/zl-doctor-advice-0.0.1-SNAPSHOT/group/getGroupDetail/" + group_id;
        VolleyHelper.getInstance().getRequestByGET(url, response -> {

            if (mView == null) {
                return;
            }

            LogUtil.info(response.toString());
            //解析返回结果
            Type type = new TypeToken<ResponseMessage<DrugCallBack>>() {}.getType();
            ResponseMessage<DrugCallBack> message = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(response.toString(), type);
            // Success needs both code "0" and message "success"; any other reply sends null to the
            // view, as a network error does.
            if (message.getCode().equals("0") && message.getMessage().equals("success")) {
                DrugCallBack data = message.getData();
                mView.loadingDrugSuccess(data);
            } else {
                LogUtil.info("加载检查项目失败");
                mView.loadingDrugSuccess(null);
            }
        }, error -> {
            LogUtil.info("加载检查项目失败" + error);
            if (mView == null) {
                return;
            }
            mView.loadingDrugSuccess(null);
        });
    }

    /**
     * 提交组套，未选择时提示
     */
    @Override
    public void commit(List<GroupDetails> mGroupDetailsList) {
        // A null list and an empty list both show a prompt toast and stop here.
        if (mGroupDetailsList == null || mGroupDetailsList.size() == 0) {
            ToastUtil.showMessage("请选择组套");
            return;
        }
    }


}
