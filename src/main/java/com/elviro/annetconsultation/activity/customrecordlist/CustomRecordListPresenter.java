/*
 * Loads the current user's custom medical records and deletes single records on request, passing
 * results to the attached view. getCustomRecordList asks MedicalRecordEngine for the list, sorts
 * it, closes the progress dialog and hands the list or the error text to the view. deleteRecord
 * checks the list and index, then posts the record id and user id to the deleteMedical endpoint
 * through VolleyHelper. On a success reply it reports the record's index as of that moment. The
 * view is null-checked before each callback, so a reply that arrives while no view is attached is
 * dropped.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.consultlist.ConsultListActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class CustomRecordListPresenter extends BasePresenterImpl<CustomRecordListContract.View> implements
        CustomRecordListContract.Presenter {

    /**
     * 删除记录
     * @param mData 病例列表数据
     * @param adapterPosition 删除的索引
     */
    public void deleteRecord(List<MedicalRecordBean> mData, final int adapterPosition) {
        //1.判空
        if (mData == null || mData.size() < 1) {
            LogUtil.info(ConsultListActivity.class, "onItemClick ---- mData == null || mData.size() < 1");
            return;
        }

        // Valid indices run from 0 to size-1, so for a list of 3 items an index of 3 or -1 returns
        // here without sending a request.
        if (adapterPosition < 0 || adapterPosition > mData.size() - 1) {
            return;
        }

        //2.获取病例数据
        MedicalRecordBean medicalRecordBean = mData.get(adapterPosition);
        if (medicalRecordBean == null) {
            LogUtil.info(ConsultListActivity.class, "consultation == null");
            return;
        }

        //3.删除病例
        deleteCustomRecord(medicalRecordBean.getMedicalId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {
                // The record's current index is looked up when the reply arrives, so a list change
                // in between does not remove a different row.
                int currentPosition = mData.indexOf(medicalRecordBean);
                // indexOf gives -1 once the record has left the list, and then no row is reported.
                if (mView != null && currentPosition >= 0) {
                    mView.deleteRecordSuccess(currentPosition);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                // A failed deletion is only logged; the view gets no callback, so the row stays on
                // screen.
                LogUtil.info(CustomRecordListPresenter.class, "deleteRecord failCallBack ---- " + errInfo);
            }
        });
    }

    /**
     * 删除自定义病例
     */
    private void deleteCustomRecord(final String medicalId, final ResponseCallBack callBack) {
        // With no callback there is nothing to receive the result, so no request is sent.
        if (callBack == null) {
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/medical/deleteMedical";
        HashMap<String, Object> mHashMap = new HashMap<>();
        // The record id and the cached user id go out together as POST parameters.
        mHashMap.put("medicalId", medicalId);
        mHashMap.put("userId", CacheUser.getUserId());
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ControlHospitalPresenter.class, response.toString());
                // The anonymous TypeToken subclass keeps the generic type ResponseMessage<Object>,
                // so Gson can parse the reply into it.
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                // Success needs both code "OK" and the exact message "success"; a reply with any
                // other combination goes to failCallBack with the server's message.
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    callBack.successCallBack(responseMessage.getMessage());
                } else {
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also reach failCallBack, carrying the Volley error's
                // message.
                callBack.failCallBack(error.getMessage());
                LogUtil.info(error);
            }
        }, mHashMap);

    }

    /**
     * 获取自定义病例列表
     */
    public void getCustomRecordList() {
        MedicalRecordEngine.getInstance().getMedicalList(CacheUser.getUserId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // The progress dialog is closed on the success path and the failure path alike, so
                // it cannot stay open.
                CommandTools.closeProgressDialog();
                // The engine hands back an Object, which is taken here to be a list of
                // MedicalRecordBean.
                List<MedicalRecordBean> recordList = (List<MedicalRecordBean>)object;
                // The list is sorted in place before the view receives it.
                StringUtil.sortRecordBean(recordList);

                if (mView != null) {
                    mView.getRecordListSuccess(recordList);
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                CommandTools.closeProgressDialog();

                if (mView != null) {
                    mView.getRecordListFail(errInfo);
                }
            }
        });
    }
}
