/*
 * Fetches a hospital's expert-label list over POST and hands it to the attached view, then
 * regroups that flat list by organisation. getExpertPackage parses the reply with Gson into a
 * ResponseMessage and calls at most one view callback per completed request, skipping it when
 * mView has been cleared. parseCenter is a pure transformation a caller can apply to the list
 * delivered through getExpertPackageSuccess.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class ConsultationCenterListPresenter extends BasePresenterImpl<ConsultationCenterListContract.View> implements ConsultationCenterListContract.Presenter {
    public void getExpertPackage(String orgCode){
        // An empty code returns before any request is made, so neither view callback fires.
        if (StringUtil.StringisEmpty(orgCode)){
            LogUtil.info(ConsultationCenterListPresenter.class,"getExpertPackage ---- StringUtil.StringisEmpty(orgCode)");
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/org/getExpertLabel/" + orgCode;
        VolleyHelper.getInstance().getRequestByPOST(url, s -> {

            CommandTools.closeProgressDialog();
            // A TypeToken keeps the nested generic type that erasure would drop, so Gson builds
            // ConsultationCenterBean elements rather than plain maps.
            Type jsonType = new TypeToken<ResponseMessage<List<ConsultationCenterBean>>>() {
            }.getType();


            ResponseMessage<List<ConsultationCenterBean>> responseMessage = JsonUtil.GsonFromJson(s, jsonType);
            // Success needs both the code "OK" and the exact message "success"; any other pair
            // sends the server message to the fail callback.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {

                List<ConsultationCenterBean> data = responseMessage.getData();

                if (mView != null) {
                    mView.getExpertPackageSuccess(data);
                }
            } else {
                if (mView != null) {
                    mView.getExpertPackageFail(responseMessage.getMessage());
                }
            }
        }, volleyError -> {
            // Transport errors also close the dialog and report the VolleyError message through
            // the same fail callback.
            CommandTools.closeProgressDialog();
            LogUtil.info(ConsultationCenterListPresenter.class,volleyError);
            if (mView != null) {
                mView.getExpertPackageFail(volleyError.getMessage());
            }

        });

    }

    /**
     * Groups beans by orgCode in first-seen order: input codes A, B, A give two OrgCenterBeans,
     * with A holding two beans in its centerList and B holding one. An empty list gives an empty
     * result.
     */
    public List<OrgCenterBean> parseCenter(List<ConsultationCenterBean> list) {
        List<OrgCenterBean> returnList = new ArrayList<>();
        List<String> orgList = new ArrayList<>();
        for (ConsultationCenterBean bean : list) {
            String orgCode = bean.getOrgCode();
            if (orgList.contains(orgCode)){
                continue;
            }
            orgList.add(orgCode);
        }
        for (String orgCode : orgList) {
            OrgCenterBean bean = new OrgCenterBean();
            bean.setOrgCode(orgCode);
            returnList.add(bean);
        }
        for (OrgCenterBean centerBean : returnList) {
            for (ConsultationCenterBean bean : list) {
                // Org-level fields are copied from every matching bean in turn, so the last bean
                // with that code decides their final values.
                if (centerBean.getOrgCode().equals(bean.getOrgCode())){
                    centerBean.setLogoUrl(bean.getLogoUrl());
                    centerBean.setOrgName(bean.getOrgName());
                    centerBean.setConsultationName(bean.getConsultationName());
                    centerBean.setAfterControl(bean.getAfterControl());
                    centerBean.setPreControl(bean.getPreControl());
                    centerBean.setReferralPreControl(bean.getReferralPreControl());
                    centerBean.getCenterList().add(bean);
                }
            }

        }
        return returnList;
    }
}
