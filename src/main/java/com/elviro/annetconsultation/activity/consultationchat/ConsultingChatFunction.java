/*
 * Opens prescription-related screens from chat messages, choosing a per-hospital endpoint by the
 * selected org code. openPrescribedByMsg builds a web-form URL that carries the recipe id and the
 * current JsonObjectRequest.token, and opens it in X5WebViewActivity. showRecipeImage asks the
 * server for an image address and opens ChatBigImgActivity on it. loadingDrugRecipe sends the
 * message's queryData, then fills and shows a RequisitionNewFragment under a fixed tag. In the two
 * switch-based methods, an unsupported org code ends with a toast and no request.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipeInfo;
import com.elviro.annetconsultation.data.CacheNetHospital;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tencent.consultation.ConsultingMessage;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class ConsultingChatFunction {

    /**
     * 电子处方单
     *
     * @param activity
     * @param recipelId
     */
    public static void openPrescribedByMsg(Activity activity, String recipelId) {
        // A null id returns silently, without the toast shown for unsupported hospitals.
        if (recipelId == null) return;
        // Only the part before the first dot is kept, so an id like "1024.0" becomes "1024"; split
        // takes a regex, hence the escaped dot.
        if (recipelId.contains(".")) {
            recipelId = recipelId.split("\\.")[0];
        }
        final String url;
        // A Java string switch throws NullPointerException on null, so a selected org code must be
        // present before this is called.
        switch (CacheNetHospital.getSelectHospitalOrgCode()) {
            case "ycyk":
                url = "https://partner.example/hospitalPage/h5/doctor/mobileStopAdvise/index.html#/pages/cardForm?drugRecipeId=" + recipelId + "&token=" + JsonObjectRequest.token;
                break;
            case "ynszlyy":
                url = "https://platform.example/ynszlyyPages/doctor/visitRecipe/index.html#/pages/cardForm?drugRecipeId=" + recipelId + "&token=" + JsonObjectRequest.token;
                break;
            case "szsykyy":
                url = "https://platform.example/hospitalpages/szsykyyPage/visitRecipe/index.html#/pages/cardForm?drugRecipeId=" + recipelId + "&token=" + JsonObjectRequest.token;
                break;
            case "cxyyy":
                url = "https://platform.example/hospitalpages/cxyyy/h5/doctor/mobileStopAdvise/index.html#/pages/cardForm?drugRecipeId=" + recipelId + "&token=" + JsonObjectRequest.token;
                break;
            default:
                ToastUtil.showMessage("暂不支持");
                return;
        }
        // url is assigned in every case that reaches here, because the default branch returns.
        X5WebViewActivity.start(activity, url);
    }

    /**
     * 查看电子处方
     *
     * @param activity
     * @param recipelId
     */
    public static void showRecipeImage(Activity activity, String recipelId) {
        final String url;
        // Only two org codes have an image endpoint; the other hospitals handled by
        // openPrescribedByMsg get the toast here.
        switch (CacheNetHospital.getSelectHospitalOrgCode()) {
            case "ycyk":
                url = "https://platform.example"
                        + "/thirdparty/ycyk/image/recipeById/"
                        + recipelId;
                break;
            case "cxyyy":
                url = "https://platform.example"
                        + "/thirdparty/cxyyy/medicine/image/recipeById/"
                        + recipelId;
                break;
            default:

                ToastUtil.showMessage("暂不支持");
                return;
        }
        // Errors go only to LogUtil.info, so the user sees no message for them.
        VolleyHelper.getInstance().getRequestByGET(url,
                s -> {
                    CommandTools.closeProgressDialog();
                    InternetHospitalResponse<String> result = JsonUtil.jsonToResponseBean(s);
                    // A numeric code of 0 means success here, unlike the "OK" string checked in
                    // ConsultationCenterListPresenter.
                    if (result.getCode() == 0) {
                        String bitmap = result.getData();
                        // Both null and the literal text "null" count as having no prescription
                        // and produce a toast.
                        if (bitmap != null && !"null".equals(bitmap)) {
                            String imgUrl = result.getData();
                            LogUtil.info("查询电子处方笺成功：" + imgUrl);
                            ArrayList<String> list = new ArrayList<>();
                            list.add(imgUrl);
                            // ChatBigImgActivity receives a one-item "imgUrl" list and "position"
                            // 0, so it opens on that single image.
                            Intent intent = new Intent(activity, ChatBigImgActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("imgUrl", list);
                            bundle.putInt("position", 0);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            ToastUtil.showMessage("暂无处方信息");
                        }
                    } else {
                        LogUtil.info("查询电子处方笺失败");
                    }
                }, LogUtil::info);
    }


    /**
     * 加载处方申请单
     */
    private void loadingDrugRecipe(FragmentActivity mActivity, ConsultingRoomBean mConsultingRoomBean, ConsultingMessage msg) {
        // Without a configured base URL, no request is made and no progress dialog is opened.
        if (StringUtil.StringisEmpty(GlobalParams.CUSTOMIZE_URL)) {
            ToastUtil.showMessage("数据服务器地址为空");
            return;
        }
        String url = GlobalParams.CUSTOMIZE_URL + "/recipe/getRecipeDetailList";
        CommandTools.showProgressDialog(mActivity);
        // The fourth argument, the message's "queryData" push value, is passed with the request; a
        // missing key passes null.
        VolleyHelper.getInstance().getRequestByPOST(
                url,

                response -> {
                    CommandTools.closeProgressDialog();
                    try {
                        // getInt throws JSONException when code is absent, and the catch below
                        // logs it along with parse or cast failures; a non-zero code does nothing
                        // beyond closing the dialog.
                        int code = response.getInt("code");
                        if (code == 0) {
                            JSONArray dataJson = response.getJSONArray("data");
                            List<SzlhRecipeInfo> prescriptionDetail = JsonUtil.jsons2Beans(dataJson.toString(), SzlhRecipeInfo[].class);
                            // fragment tag of the drug recipe form
                            String tag = String.valueOf(23);
                            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
                            // A fragment already registered under the tag is reused instead of
                            // adding a second copy. The cast assumes anything under this tag is a
                            // RequisitionNewFragment.
                            if (fragment == null) {
                                fragment = new RequisitionNewFragment();
                            }
                            RequisitionNewFragment drugRecipeFragment = (RequisitionNewFragment) fragment;
                            drugRecipeFragment.setRecipes(prescriptionDetail);
                            drugRecipeFragment.setConsultingRoom(mConsultingRoomBean);
                            // Recipes and room are set before show, which registers the fragment
                            // under the tag that the lookup above finds on the next load.
                            drugRecipeFragment.show(mActivity.getSupportFragmentManager(), tag);
                        }
                    } catch (Exception e) {
                        LogUtil.info("解析处方申请单失败" + e);
                    }

                },

                error -> {
                    CommandTools.closeProgressDialog();
                    LogUtil.i("加载处方申请单失败" + error.toString());

                }, msg.getNetPushMap().get("queryData"));
    }
}
