/*
 * Sends academic-circle requests over Volley and turns each JSON reply into a ResponseCallBack
 * outcome. Every public method builds a URL, plus a parameter map for posts, and hands it to the
 * shared VolleyRequestManager. The reply then goes to a private handler that parses it as a
 * ResponseMessage. A handler reports success only when the code is "OK" and the message is exactly
 * "success". Any other reply, and any transport error, goes to failCallBack with the server or
 * Volley message. The class is one eagerly built instance with no mutable state, so its calls do
 * not depend on each other's order.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AcademicManager {
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final AcademicManager instance = new AcademicManager();

    private AcademicManager() {
    }

    public static AcademicManager getInstance() {
        return instance;
    }

    /**
     * The payload is parsed as an untyped Object because only the status pair is checked. On
     * success the callback receives null before the toast is shown.
     */
    private void handleCommentResult(ResponseCallBack callBack, JSONObject jsonObject) {
        LogUtils.logMessage(jsonObject.toString());
        ResponseMessage<Object> response = JsonUtils.fromJson(jsonObject, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (response.getCode().equals("OK")
                && "success".equals(response.getMessage())) {
            callBack.successCallBack(null);
            ToastUtils.show("发布学术圈评论成功！");
        } else {
            LogUtils.logMessage(response.getMessage());
            callBack.failCallBack(response.getMessage());
        }
    }

    /**
     * Closes every open dialog first, whatever the outcome of the reply.
     */
    private void handleAcademicList(ResponseCallBack callBack, JSONObject jsonObject) {
        DialogUtil.dismissAll();
        LogUtils.logWithTag(ControlHospitalActivity.class, jsonObject.toString());
        final ResponseMessage<List<AcademicBean>> response = JsonUtils.fromJson(jsonObject, new TypeToken<ResponseMessage<List<AcademicBean>>>() {
        }.getType());
        if (response.getCode().equals("OK")
                && "success".equals(response.getMessage())) {
            List<AcademicBean> academicBeans = response.getData();
            // A successful reply with a null or empty data list is still reported as a failure, so
            // successCallBack only ever receives at least one AcademicBean.
            if (academicBeans == null || academicBeans.size() < 1) {
                callBack.failCallBack("获取学术圈列表为空！");
            } else {
                callBack.successCallBack(academicBeans);
            }
        } else {
            LogUtils.logMessage(response.getMessage());
            callBack.failCallBack(response.getMessage());
        }
    }

    private void handleUnionList(ResponseCallBack callBack, JSONObject jsonObject) {
        DialogUtil.dismissAll();
        LogUtils.logWithTag(ControlHospitalActivity.class, jsonObject.toString());
        final ResponseMessage<List<LeagueUnionBean>> response = JsonUtils.fromJson(jsonObject, new TypeToken<ResponseMessage<List<LeagueUnionBean>>>() {
        }.getType());
        if (response.getCode().equals("OK")
                && "success".equals(response.getMessage())) {
            List<LeagueUnionBean> leagueUnionBeans = response.getData();
            // Same rule as the academic list: success needs a non-null list of size one or more,
            // otherwise the fixed empty-list message goes to failCallBack.
            if (leagueUnionBeans != null && leagueUnionBeans.size() > 0) {
                callBack.successCallBack(leagueUnionBeans);
            } else {
                callBack.failCallBack("专科联盟列表为空");
            }
        } else {
            LogUtils.logMessage(response.getMessage());
            callBack.failCallBack(response.getMessage());
        }
    }

    private void handleLikesResult(ResponseCallBack callBack, JSONObject jsonObject) {
        LogUtils.logMessage(jsonObject.toString());
        ResponseMessage<LikesBean> response = JsonUtils.fromJson(jsonObject, new TypeToken<ResponseMessage<LikesBean>>() {
        }.getType());
        if (response.getCode().equals("OK")
                && "success".equals(response.getMessage())) {
            // Unlike the list handlers, the data is passed on without a check, so the callback may
            // receive a null LikesBean if the reply carries none.
            callBack.successCallBack(response.getData());
        } else {
            callBack.failCallBack(response.getMessage());
        }
    }

    /**
     * Posts the six comment fields as a body map; a getter that returns null is still put into the
     * map, as a null value.
     */
    public void publishComment(AcademicCommentBean commentBean, ResponseCallBack callBack) {
        String commentUrl = ServerUrls.getAppUrl() + "/academic/comment/create/";
        HashMap<String, Object> params = new HashMap<>();
        params.put("academicId", commentBean.getAcademicId());
        params.put("name", commentBean.getName());
        params.put("userId", commentBean.getUserId());
        params.put("content", commentBean.getContent());
        params.put("parentName", commentBean.getParentName());
        params.put("parentUserId", commentBean.getParentUserId());
        VolleyRequestManager.getInstance().postJsonWithBody(commentUrl,
                jsonObject -> handleCommentResult(callBack, jsonObject),
                error -> {
                    LogUtils.handleVolleyError(error);
                    callBack.failCallBack(error.getMessage());
                },
                params);
    }

    public void fetchAcademicList(String hospCode, int page, int pageSize, ResponseCallBack callBack) {
        // Page and size are path segments. For example, hospCode "H01", page 2 and pageSize 20
        // give the app URL plus "/academic/list/H01/2/20". hospCode is inserted without escaping.
        String academicUrl = ServerUrls.getAppUrl() + "/academic/list/" + hospCode + "/" + page + "/" + pageSize;
        VolleyRequestManager.getInstance().getJson(academicUrl,
                jsonObject -> handleAcademicList(callBack, jsonObject),
                error -> {
                    LogUtils.handleVolleyError(error);
                    callBack.failCallBack(error.getMessage());
                });
    }

    public void fetchUnionList(ResponseCallBack callBack) {
        // Unlike the other calls, this endpoint is a fixed host rather than one built from
        // ServerUrls.getAppUrl(), and it is requested with postJson without a body.
        String academicUrl = "http://203.0.113.10/videoList/union.json";
        VolleyRequestManager.getInstance().postJson(academicUrl,
                jsonObject -> handleUnionList(callBack, jsonObject),
                error -> {
                    LogUtils.handleVolleyError(error);
                    callBack.failCallBack(error.getMessage());
                });
    }

    public void likeAcademic(String academicId, String userId, ResponseCallBack callBack) {
        String likeUrl = ServerUrls.getAppUrl() + "/academic/likes/";
        HashMap<String, Object> params = new HashMap<>();
        params.put("academicId", academicId);
        params.put("userId", userId);
        // The error branch here reports to the callback without logging through
        // LogUtils.handleVolleyError.
        VolleyRequestManager.getInstance().postJsonWithBody(likeUrl,
                jsonObject -> handleLikesResult(callBack, jsonObject),
                error -> {
                    callBack.failCallBack(error.getMessage());
                },
                params);
    }
}
