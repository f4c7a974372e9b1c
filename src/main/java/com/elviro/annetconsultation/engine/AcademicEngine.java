/*
 * Wraps the server calls for academic-circle posts: creating, deleting and listing posts, creating
 * and deleting comments, liking, and loading a specialist-league list. Most methods build a URL on
 * GlobalParams.getLastVersionUrl(), while the league list uses a fixed absolute address. Each
 * method sends the request through VolleyHelper and parses the JSON with a TypeToken into
 * ResponseMessage. A response counts as success only when its code is "OK" and its message is
 * "success". Results go out through the ResponseCallBack. The delete, list and league handlers
 * also close the CommandTools progress dialog before parsing, while create, comment and like leave
 * it open.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class AcademicEngine {

    /**
     * Eagerly created single instance; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static final AcademicEngine instance = new AcademicEngine();

    private AcademicEngine() {

    }

    public static AcademicEngine getInstance() {
        return instance;
    }

    /**
     * Posts the bean's fields as a form map under fixed keys, including the token, and returns
     * null on success, so any data the server sends back is dropped. Server-side failures pass the
     * server message to failCallBack. Transport errors also show that message as a toast.
     */
    public void createAcademic(AcademicBean academicBean, final ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/academic/create/";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("content", academicBean.getContent());
        mHashMap.put("creator", academicBean.getCreator());
        mHashMap.put("creatorName", academicBean.getCreatorName());
        mHashMap.put("creatorLogoUrl", academicBean.getCreatorLogoUrl());
        mHashMap.put("patientName", academicBean.getPatientName());
        mHashMap.put("age", academicBean.getAge());
        mHashMap.put("gender", academicBean.getGender());
        mHashMap.put("bedNo", academicBean.getBedNo());
        mHashMap.put("patientNo", academicBean.getPatientNo());
        mHashMap.put("patientStartTime", academicBean.getPatientStartTime());
        mHashMap.put("deptNo", academicBean.getDeptNo());
        mHashMap.put("deptName", academicBean.getDeptName());
        mHashMap.put("nursingGrade", academicBean.getNursingGrade());
        mHashMap.put("patientSno", academicBean.getPatientSno());
        mHashMap.put("patientOrgCode", academicBean.getPatientOrgCode());
        mHashMap.put("patientInfo", academicBean.getPatientInfo());
        mHashMap.put("token", academicBean.getToken());
        mHashMap.put("type", academicBean.getType());

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                callBack.successCallBack(null);
            } else {
                LogUtil.info(responseMessage.getMessage());
                callBack.failCallBack(responseMessage.getMessage());
            }

        }, error -> {
            LogUtil.info(error);
            ToastUtil.showMessage(error.getMessage());
            callBack.failCallBack(error.getMessage());

        }, mHashMap);
    }

    /**
     * The post id goes into the URL path and no body map is sent. On success the callback runs
     * before the confirmation toast.
     */
    public void deleteAcademic(String academicId, final ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/academic/delete/" + academicId;

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            CommandTools.closeProgressDialog();
            LogUtil.info(ControlHospitalPresenter.class, response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                callBack.successCallBack(null);
                ToastUtil.showMessage("删除学术圈成功！");
            } else {
                LogUtil.info(responseMessage.getMessage());
                callBack.failCallBack(responseMessage.getMessage());
            }

        }, error -> {
            LogUtil.info(error);
            callBack.failCallBack(error.getMessage());

        });
    }

    /**
     * Page and page size are appended to the path as given, for example user "u1", page 2, size 10
     * gives ".../academic/list/u1/2/10". The TypeToken names List<AcademicBean>, so Gson builds a
     * typed list and the cast below matches it.
     */
    public void getAcademicList(String userId, int page, int pageSize, final ResponseCallBack
            callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/academic/list/" + userId + "/" + page +
                "/" + pageSize;

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            CommandTools.closeProgressDialog();
            LogUtil.info(ControlHospitalPresenter.class, response.toString());
            Type jsonType = new TypeToken<ResponseMessage<List<AcademicBean>>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                List<AcademicBean> list = (List<AcademicBean>) responseMessage.getData();
                // A null or empty list is reported through failCallBack with a fixed message.
                // Requesting a page past the end therefore arrives as a failure rather than an
                // empty success.
                if (list == null || list.size() < 1) {
                    callBack.failCallBack("获取学术圈列表为空！");
                    return;
                }
                callBack.successCallBack(list);
            } else {
                LogUtil.info(responseMessage.getMessage());
                callBack.failCallBack(responseMessage.getMessage());
            }

        }, error -> {
            LogUtil.info(error);
            callBack.failCallBack(error.getMessage());

        });
    }

    /**
     * Sends the comment's academic id, author, content and parent name and user id as form fields.
     * Success returns null plus a toast, and failures return the server or transport message.
     */
    public void createComment(AcademicCommentBean commentBean, final ResponseCallBack
            callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/academic/comment/create/";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("academicId", commentBean.getAcademicId());
        mHashMap.put("name", commentBean.getName());
        mHashMap.put("userId", commentBean.getUserId());
        mHashMap.put("content", commentBean.getContent());
        mHashMap.put("parentName", commentBean.getParentName());
        mHashMap.put("parentUserId", commentBean.getParentUserId());


        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                callBack.successCallBack(null);
                ToastUtil.showMessage("发布学术圈评论成功！");
            } else {
                LogUtil.info(responseMessage.getMessage());
                callBack.failCallBack(responseMessage.getMessage());
            }

        }, error -> {
            LogUtil.info(error);
            callBack.failCallBack(error.getMessage());

        }, mHashMap);
    }

    /**
     * The comment id goes into the URL path and no body is sent. The flow otherwise matches
     * deleteAcademic.
     */
    public void deleteComment(String academicCommentId, final ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/academic/comment/delete/" + academicCommentId;

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            CommandTools.closeProgressDialog();
            LogUtil.info(ControlHospitalPresenter.class, response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                callBack.successCallBack(null);
                ToastUtil.showMessage("删除学术圈评论成功！");
            } else {
                LogUtil.info(responseMessage.getMessage());
                callBack.failCallBack(responseMessage.getMessage());
            }

        }, error -> {
            LogUtil.info(error);
            callBack.failCallBack(error.getMessage());

        });
    }

    /**
     * The response data is parsed as LikesBean and handed to successCallBack. This handler skips
     * logging on both the failure and the error path.
     */
    public void likesAcademic(String academicId, String userId, final ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/academic/likes/";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("academicId", academicId);
        mHashMap.put("userId", userId);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<LikesBean>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                LikesBean likesBean = (LikesBean) responseMessage.getData();
                callBack.successCallBack(likesBean);
            } else {
                callBack.failCallBack(responseMessage.getMessage());
            }

        }, error -> callBack.failCallBack(error.getMessage()), mHashMap);
    }

    /**
     * Reads a static JSON file by GET from an absolute address instead of the versioned base URL.
     * Unlike the other methods, it does not depend on GlobalParams.
     */
    public void getLeaguesDate(final ResponseCallBack callBack) {
        String url = "http://203.0.113.10/videoList/union.json";

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            CommandTools.closeProgressDialog();
            LogUtil.info(ControlHospitalPresenter.class, response.toString());
            Type jsonType = new TypeToken<ResponseMessage<List<LeagueUnionBean>>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response,
                    jsonType);

            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage
                    ())) {
                List<LeagueUnionBean> list = (List<LeagueUnionBean>) responseMessage.getData();
                // Only a non-empty list counts as success. A null or empty list sends a fixed
                // message to failCallBack.
                if (list != null && list.size() > 0) {
                    callBack.successCallBack(list);
                } else {
                    callBack.failCallBack("专科联盟列表为空");
                }
            } else {
                LogUtil.info(responseMessage.getMessage());
                callBack.failCallBack(responseMessage.getMessage());
            }
        }, error -> {
            LogUtil.info(error);
            callBack.failCallBack(error.getMessage());
        });
    }
}
