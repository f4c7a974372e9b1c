/*
 * Loads consultation centers for an org code from the server and regroups them by org code for the
 * list screen. loadExpertPackage requests JSON through VolleyRequestManager. Its response and
 * error callbacks both dismiss the waiting dialog that the activity showed, then report to the
 * attached view if one exists. The view calls groupByOrg on the loaded list. groupByOrg builds new
 * group objects and does not change its input list.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultationCenterPresenter extends BasePresenterImpl<ConsultationCenterView> {
    private void handleResponse(JSONObject response) {
        DialogUtil.dismissAll();
        ResponseMessage<List<ConsultationCenterBean>> message = JsonUtils.parseResponse(response, new TypeToken<ResponseMessage<List<ConsultationCenterBean>>>() {
        }.getType());
        // Success needs both code "OK" and message "success". Any other combination goes to
        // showError with the server's message.
        if (message.getCode().equals("OK") && "success".equals(message.getMessage())) {
            List<ConsultationCenterBean> centers = message.getData();
            // view can be null by the time the asynchronous reply arrives, so each callback checks
            // it before use.
            if (view != null) {
                view.showConsultationCenters(centers);
            }
        } else {
            //服务端异常，返回错误信息
            if (view != null) {
                view.showError(message.getMessage());
            }
        }
    }

    /**
     * 当请求出错时，在此处统一处理
     */
    private void handleError(VolleyError error) {
        //隐藏加载浮层
        DialogUtil.dismissAll();
        LogUtils.handleVolleyErrorFor(ConsultationCenterPresenter.class, error);
        if (view != null) {
            view.showError(error.getMessage());
        }
    }

    //加载专长专家包
    public void loadExpertPackage(String orgCode) {
        // With a blank org code, no request is sent, so neither callback runs.
        if (CommonUtil.isBlank(orgCode)) {
            LogUtils.logWithTag(ConsultationCenterPresenter.class, "getExpertPackage ---- StringUtil.StringisEmpty(orgCode)");
            return;
        }
        String url = ServerUrls.getAppUrl() + "/org/getExpertLabel/" + orgCode;
        VolleyRequestManager.getInstance().getJson(url, response -> handleResponse(response), error -> handleError(error));
    }

    /**
     * 按照机构代码分组
     */
    public List<OrgCenterBean> groupByOrg(List<ConsultationCenterBean> beans) {
        // Works in three passes: collect distinct org codes, create one group per code, then
        // attach the matching centers. For example, centers A(org1), B(org2) and C(org1) give org1
        // with [A, C] and org2 with [B].
        List<OrgCenterBean> orgCenters = new ArrayList<>();
        List<String> orgCodes = new ArrayList<>();
        for (ConsultationCenterBean bean : beans) {
            String orgCode = bean.getOrgCode();
            if (orgCodes.contains(orgCode)) {
                continue;
            }
            orgCodes.add(orgCode);
        }
        for (String orgCode : orgCodes) {
            OrgCenterBean center = new OrgCenterBean();
            center.setOrgCode(orgCode);
            orgCenters.add(center);
        }
        for (OrgCenterBean orgCenter : orgCenters) {
            for (ConsultationCenterBean centerBean : beans) {
                // Every center of the group overwrites the group's logo, name, consultation name
                // and control flags, so the last matching center wins. In the example above, org1
                // takes its name from C. Each center is still added to the group's list.
                if (orgCenter.getOrgCode().equals(centerBean.getOrgCode())) {
                    orgCenter.setLogoUrl(centerBean.getLogoUrl());
                    orgCenter.setOrgName(centerBean.getOrgName());
                    orgCenter.setConsultationName(centerBean.getConsultationName());
                    orgCenter.setAfterControl(centerBean.getAfterControl());
                    orgCenter.setPreControl(centerBean.getPreControl());
                    orgCenter.setReferralPreControl(centerBean.getReferralPreControl());
                    orgCenter.getCenterList().add(centerBean);
                }
            }
        }
        return orgCenters;
    }
}
