/*
 * Wraps the server's referral endpoints. Each request method builds its URL from
 * ServerUrls.getAppUrl() plus a /referral path, sends it through the shared VolleyRequestManager
 * as a JSON POST or GET, and routes the reply to a matching private handler. Every handler parses
 * the envelope into a ResponseMessage and calls successCallBack with an endpoint-specific value
 * only when the code is "OK" and the message is "success"; otherwise it calls failCallBack.
 * Transport errors skip the handlers and go straight to failCallBack with the Volley error
 * message. The class holds no state besides its single instance.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferralApi {
    /**
     * Built once when the class loads; getInstance() hands out this same object.
     */
    static ReferralApi instance = new ReferralApi();

    private ReferralApi() {
    }

    /**
     * Reply handler for uploadOpinion. The body's data is not read, so success reports an empty
     * string, and failure forwards the server's message.
     */
    private void handleOpinionResult(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        // Success needs both the code "OK" and the message exactly "success", compared
        // case-sensitively. An "OK" code with any other message counts as a failure, and every
        // handler here uses the same test.
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            callBack.successCallBack("");
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    public static ReferralApi getInstance() {
        return instance;
    }

    /**
     * Reply handler for addReferralAttachments. Unlike the opinion and delete handlers, it reports
     * success with null instead of an empty string.
     */
    private void handleAttachmentsResult(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            callBack.successCallBack(null);
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Reply handler for createReferral. It reads the new referral's id from the raw JSON rather
     * than from the parsed ResponseMessage. Failures pass an empty message and show a failure
     * toast instead of forwarding the server's text.
     */
    private void handleCreateResult(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            JSONObject data = response.optJSONObject("data");
            // When a success response has no data object, success carries "".
            if (data == null) {
                callBack.successCallBack("");
                return;
            }
            // optString gives "" when referralId is absent, so a success without an id still
            // reaches successCallBack, with an empty string.
            String consultationId = data.optString("referralId");
            callBack.successCallBack(consultationId);
        } else {
            callBack.failCallBack("");
            ToastUtils.show("转诊创建失败");
        }
    }

    /**
     * Reply handler for deleteReferral; it is the only handler here that does not log the raw
     * response.
     */
    private void handleDeleteResult(ResponseCallBack callBack, JSONObject response) {
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            callBack.successCallBack("");
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Reply handler for the three list queries. Gson first reads data into a Consultation list. A
     * non-empty list is then handed to JsonUtils.parseConsultationList together with the same raw
     * text, and the returned list replaces it.
     */
    private void handleReferralListResult(ResponseCallBack callBack,JSONObject response){
        LogUtils.logMessage(response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())){
            // optString returns the array's JSON text. If data is absent it returns "", Gson
            // yields null for empty input, and that null is passed to successCallBack as the list.
            String dataContent = response.optString("data");
            ArrayList<Consultation> referralList = new Gson().fromJson(dataContent,new TypeToken<ArrayList<Consultation>>(){}.getType());
            if (referralList != null && referralList.size() != 0){
                referralList = JsonUtils.parseConsultationList(dataContent,referralList);
            }
            callBack.successCallBack(referralList);
        }else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Reply handler for getReferralInfo. It dismisses every open dialog before looking at the
     * reply, so a dialog closes on success and on server failure alike. A transport error goes to
     * the error lambda and never reaches this handler.
     */
    private void handleReferralInfoResult(ResponseCallBack callBack, JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())){
            String referralInfoCOntent = response.optString("data");
            Consultation referralInfo = new Gson().fromJson(referralInfoCOntent,new TypeToken<Consultation>(){}.getType());
            // A missing or empty data field makes Gson return null. That case fails with an empty
            // message rather than the server's.
            if (referralInfo == null) {
                callBack.failCallBack("");
                return;
            }
            // The object passed on is the one given to JsonUtils.fillConsultationFields along with
            // the raw data text.
            JsonUtils.fillConsultationFields(referralInfoCOntent,referralInfo);
            LogUtils.logMessage(referralInfo.toString());
            callBack.successCallBack(referralInfo);
        }else{
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Reply handler for modifyReferral. It shows a toast on both outcomes, reports success with
     * null and failure with an empty message, and uses the same failure toast text as the create
     * handler.
     */
    private void handleModifyResult(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage responseMessage = JsonUtils.parseMessage(response,new TypeToken<ResponseMessage<Object>>(){}.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            ToastUtils.show("转诊创建成功");
            callBack.successCallBack(null);
        } else {
            callBack.failCallBack("");
            ToastUtils.show("转诊创建失败");
        }
    }


    /***
     * 修改转诊；
     */
    public void modifyReferral(Consultation consultation, ResponseCallBack callBack) {
        // consultation and callBack are not null-checked, so both must be non-null. The apply and
        // patient department numbers and org codes all come from getDepartmentNo and getOrgCode,
        // while patientOrgName comes from getPatientHospital.
        String requestUrl = ServerUrls.getAppUrl() + "/referral/modifyReferral";
        HashMap<String, Object> params = new HashMap<>();
        params.put("applyUserId", consultation.getUserId());
        params.put("applyName", consultation.getPatientName());
        params.put("applyOrgCode", consultation.getOrgCode());
        params.put("applyOrgName", consultation.getOrgName());
        params.put("applyDepartmentNo", consultation.getDepartmentNo());
        params.put("applyDepartmentName", consultation.getDepartmentName());
        params.put("patientDepartmentName", consultation.getPatientDepartment());
        params.put("patientDepartmentNo", consultation.getDepartmentNo());
        params.put("patientOrgCode", consultation.getOrgCode());
        params.put("patientOrgName", consultation.getPatientHospital());
        params.put("patientName", consultation.getPatientName());
        params.put("patientGender", consultation.getPatientGender());
        params.put("patientAge", consultation.getPatientAge());
        params.put("patientBedNo", consultation.getPatientBedNo());
        params.put("patientSno", consultation.getPatientSno());
        params.put("patientSnoType", consultation.getPatientSnoType());
        params.put("patientNo", consultation.getPatientNo());
        params.put("referralId", consultation.getTransConsultationId());
        params.put("referralOrgCode", consultation.getReferralOrgCode());
        params.put("referralOrgName", consultation.getReferralOrgName());
        params.put("referralDepartmentNo", consultation.getReferralDepartmentNo());
        params.put("referralDepartmentName", consultation.getReferralDepartmentName());
        params.put("referralPurpose", consultation.getPurpose());
        params.put("transCode", consultation.getTransCode());
        params.put("referralType", consultation.getTransConsultationType());
        params.put("sessionId", consultation.getSessionId());
        params.put("token", consultation.getToken());
        params.put("remark", consultation.getRemark());
        params.put("diagnosis",consultation.getDiagnosis());
        params.put("memberCount",consultation.getMemberCount());
        params.put("members",consultation.getMembers());
        params.put("referralBelongs", consultation.getReferralCenterBelongs());
        params.put("referralPurpose", consultation.getPurpose());
        params.put("title", consultation.getTitle());
        // consultationType is always "1", in modify and in create.
        params.put("consultationType", "1");
        // appointmentTime is stamped with the device's current time on every modification rather
        // than taken from the consultation.
        params.put("appointmentTime", DateUtils.formatDateTime(System.currentTimeMillis()));
        params.put("state", consultation.getState());
        params.put("ignoreController",consultation.getIgnoreController());

        // 日志中不输出会话凭据
        HashMap<String, Object> loggedParams = new HashMap<>(params);
        // Only the copy loses the credentials; params, which is what gets posted, still carries
        // token and sessionId.
        loggedParams.remove("token");
        loggedParams.remove("sessionId");
        LogUtils.logMessage("修改的转诊的信息：" + loggedParams.toString());
        // Any JSON reply, success or not, goes to handleModifyResult. Only transport errors reach
        // the error lambda, which reports to the caller before logging.
        VolleyRequestManager.getInstance().postJsonWithBody(requestUrl, response -> handleModifyResult(callBack,response), error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        }, params);
    }

    public void uploadOpinion(String consultationId, String userId, String referralOpinion, String state, ResponseCallBack callBack) {
        // Returns without any callback when callBack or consultationId is null. userId,
        // referralOpinion and state go into the body as given.
        if (callBack==null || consultationId==null) return;
        String requestUrl = ServerUrls.getAppUrl() + "/referral/uploadOpinion";
        HashMap<String,String> params = new HashMap<>();
        params.put("referralId",consultationId);
        params.put("userId",userId);
        params.put("referralOpinion",referralOpinion);
        params.put("state",state);

        VolleyRequestManager.getInstance().postJsonWithBody(requestUrl,response -> handleOpinionResult(callBack,response),error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        },params);
    }

    /***
     * 转诊添加附件
     */
    public void addReferralAttachments(ArrayList<Attachment> attachments,ResponseCallBack callBack){
        // A null callBack skips the request. The attachment list itself is passed as the body
        // rather than being wrapped in a map.
        if (callBack == null) return;
        String requestUrl = ServerUrls.getAppUrl() + "/referral/addReferralAttachments";
        VolleyRequestManager.getInstance().postJsonWithBody(requestUrl,response -> handleAttachmentsResult(callBack,response),error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        },attachments);
    }

    /***
     * 创建转诊
     */
    public void createReferral(Consultation consultation, ResponseCallBack callBack) {
        // Compared with modifyReferral, applyName comes from getMemberNames and patientOrgName
        // from getOrgName. State is fixed at "0", appointmentTime is empty, and the title value is
        // the patient name followed by a fixed suffix. consultation and callBack must be non-null.
        String requestUrl = ServerUrls.getAppUrl() + "/referral/createReferral";
        HashMap<String, Object> params = new HashMap<>();
        params.put("applyUserId",consultation.getUserId());
        params.put("applyName",consultation.getMemberNames());
        params.put("applyOrgCode",consultation.getOrgCode());
        params.put("applyOrgName",consultation.getOrgName());
        params.put("applyDepartmentNo",consultation.getDepartmentNo());
        params.put("applyDepartmentName",consultation.getDepartmentName());
        params.put("patientDepartmentName", consultation.getPatientDepartment());
        params.put("patientDepartmentNo", consultation.getDepartmentNo());
        params.put("patientOrgCode", consultation.getOrgCode());
        params.put("patientOrgName", consultation.getOrgName());
        params.put("patientName",consultation.getPatientName());
        params.put("patientGender",consultation.getPatientGender());
        params.put("patientAge",consultation.getPatientAge());
        params.put("patientBedNo",consultation.getPatientBedNo());
        params.put("patientSno",consultation.getPatientSno());
        params.put("patientSnoType",consultation.getPatientSnoType());
        params.put("patientNo",consultation.getPatientNo());
        params.put("referralId", consultation.getTransConsultationId());
        params.put("referralOrgCode", consultation.getReferralOrgCode());
        params.put("referralOrgName", consultation.getReferralOrgName());
        params.put("referralDepartmentNo", consultation.getReferralDepartmentNo());
        params.put("referralDepartmentName", consultation.getReferralDepartmentName());
        params.put("referralPurpose", consultation.getPurpose());
        params.put("transCode", consultation.getTransCode());
        params.put("referralType", consultation.getTransConsultationType());
        params.put("sessionId", consultation.getSessionId());
        params.put("token", consultation.getToken());
        params.put("remark", consultation.getRemark());
        params.put("diagnosis",consultation.getDiagnosis());
        params.put("tittle",consultation.getPatientName()+"的转诊");
        params.put("consultationType", "1");
        params.put("appointmentTime","");
        params.put("state","0");
        // 日志中不输出会话凭据
        HashMap<String, Object> loggedParams = new HashMap<>(params);
        loggedParams.remove("token");
        loggedParams.remove("sessionId");
        LogUtils.logMessage("创建的会诊的信息：" + loggedParams.toString());
        // The new referral's id reaches the caller through handleCreateResult's successCallBack.
        VolleyRequestManager.getInstance().postJsonWithBody(requestUrl, response -> handleCreateResult(callBack,response), error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        }, params);
    }

    public void deleteReferral(String referralId, ResponseCallBack callBack) {
        // A null id or callBack makes the call a no-op, with no callback fired.
        if (callBack==null || referralId==null) {
            return;
        }
        String requestUrl = ServerUrls.getAppUrl() + "/referral/deleteReferral";
        HashMap<String,String> params = new HashMap<>();
        params.put("referralId",referralId);
        VolleyRequestManager.getInstance().postJsonWithBody(requestUrl,response -> handleDeleteResult(callBack,response), error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        },params);
    }

    /***
     * 获取医疗转诊列表
     */
    public void getMedicalReferral(String userId, int pageIndex,int pageSize,ResponseCallBack callBack){
        // Type 2 reads neither identity nor relevanceNo, so the 0 and "" passed here do not affect
        // the URL.
        getReferral(2,userId,pageIndex,pageSize,0,"",callBack);
    }

    /***
     * 获取病人相关转诊列表
     */
    public void getPatientReferral(String userId, String patientNo, int pageIndex, int pageSize, ResponseCallBack callBack){
        // patientNo becomes the relevanceNo path segment; identity is not read for type 1.
        getReferral(1,userId,pageIndex,pageSize,0,patientNo,callBack);
    }

    /***
     * 获取转诊列表，
     * @param type 0：按身份获取，1：病人相关，2：医疗转诊
     * @param identity 0：创建的，1：受邀的（仅 type 为 0 时使用）
     */
    public void getReferral(int type, String userId, int pageIndex, int pageSize,int identity,String relevanceNo,ResponseCallBack callBack){
        // Path segments are joined by plain concatenation without URL encoding. For example, type
        // 0, identity 1, userId u1, pageIndex 2 and pageSize 20 give
        // /referral/getReferral/u1/invited/2/20 after the app base URL.
        String requestUrl = "";
        if (type==0){
            String referralType = "";
            // An identity other than 0 or 1 leaves referralType empty, producing an empty segment
            // such as /u1//2/20.
            if (identity==0){
                referralType = "create";
            }else if (identity == 1) {
                referralType = "invited";
            }
            requestUrl = ServerUrls.getAppUrl() + "/referral/getReferral/" + userId + "/"+referralType +"/"+pageIndex+"/"+pageSize;
        }else if (type==2){
            requestUrl = ServerUrls.getAppUrl() + "/referral/getMedicalReferral/" + userId +"/"+pageIndex+"/"+pageSize;
        }else if (type==1){
            requestUrl = ServerUrls.getAppUrl() + "/referral/getPatientReferral/" + userId + "/"+relevanceNo +"/"+pageIndex+"/"+pageSize;
        }
        // All three list variants share handleReferralListResult; callBack must be non-null here.
        VolleyRequestManager.getInstance().getJson(requestUrl, response -> handleReferralListResult(callBack,response), error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        });
    }

    public void getReferralInfo(String referralId, ResponseCallBack callBack) {
        // A null callBack skips the request. A null referralId is concatenated into the path as
        // the text "null".
        if (callBack==null) return;
        String requestUrl = ServerUrls.getAppUrl() + "/referral/getReferralInfo/" + referralId;
        VolleyRequestManager.getInstance().getJson(requestUrl, response -> handleReferralInfoResult(callBack,response), error -> {
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyError(error);
        });
    }
}
