/*
 * Wraps the backend's referral endpoints. Each request method builds a URL from
 * GlobalParams.getLastVersionUrl() plus a /referral path, optionally builds a HashMap body, and
 * sends it through VolleyHelper's POST helper. Every response handler parses the JSON into a
 * ResponseMessage and reports success only when the code is OK and the message is success; every
 * other result goes to failCallBack on the same ResponseCallBack. The two list methods delegate to
 * getReferral, which picks the path by mode. createReferral and modifyReferral flatten a
 * Consultation into request fields and log a copy of that map with token and sessionId removed.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.TimeUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 转诊相关engine
 */
public class ReferralEngine {
    /**
     * Single shared instance, created when the class loads; the constructor is private, so callers
     * reach it through getInstance().
     */
    static ReferralEngine instance = new ReferralEngine();
    public static ReferralEngine getInstance() {
        return instance;
    }
    private ReferralEngine(){

    }

    /**
     * 根据患者sno获取转诊列表
     * @param sno
     * @param page
     * @param pageSize
     * @param callBack
     */
    public void getPatientReferral(String sno,String patientHospitalCode,int page, int pageSize, ResponseCallBack callBack) {
        // Mode 1 selects the getPatientReferral path, which puts the patient sno and hospital code
        // into the URL; the creatorOrInvited value 0 is not read in this mode.
        getReferral(1,sno,page,pageSize,0,patientHospitalCode,callBack);
    }

    /**
     * 根据会诊的记录获取转诊列表
     * @param consultationId
     * @param page
     * @param pageSize
     * @param callBack
     */
    public void getMedicalReferral(String consultationId, int page, int pageSize, ResponseCallBack callBack) {
        // Mode 2 puts only the consultation id into the path, so the empty hospital code passed
        // here is not used by that branch.
        getReferral(2,consultationId,page,pageSize, 0,"",callBack);

    }

    /**
     * 获取转诊记录
     * @param mode
     * 0  按userId（发起或接受的转诊），1  按患者，2  按会诊记录
     * @param creatorOrInvited
     * 0  creator    ，1  invited,用户发起或着接受的
     * @param callBack
     */
    public void getReferral (int mode,String id,int page, int pageSize, int creatorOrInvited,String patientHospitalCode,ResponseCallBack callBack) {
        // The url stays an empty string when mode is none of 0, 1 or 2.
        String url = "";
        if (mode == 0) {
            // In mode 0 the segment is create for 0 and invited for 1; any other value leaves it
            // empty, giving a path with a double slash such as /getReferral/u1//1/10.
            String model = "";
            if (creatorOrInvited == 0) {
                model = "create";
            }else if (creatorOrInvited == 1) {
                model = "invited";
            }
            // Example: id u1, creatorOrInvited 1, page 2 and pageSize 20 give
            // <base>/referral/getReferral/u1/invited/2/20.
            url = GlobalParams.getLastVersionUrl() + "/referral/getReferral/" + id+ "/" + model + "/" + page + "/" + pageSize;
        }else if (mode == 2 ) {
            url = GlobalParams.getLastVersionUrl() + "/referral/getMedicalReferral/" + id + "/" + page + "/" + pageSize;
        }else if (mode == 1){
            // The segment order is sno, hospital code, page, pageSize; for example sno 123, code
            // H1, page 1 and size 10 give /getPatientReferral/123/H1/1/10.
            url = GlobalParams.getLastVersionUrl() + "/referral/getPatientReferral/" + id + "/" + patientHospitalCode + "/" + page + "/" + pageSize;
        }
        // All query values travel in the path, so this uses the overload that takes no parameter
        // map.
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            LogUtil.info(response.toString());
            // The data is typed as Object because only code and message are checked here; the list
            // is read again from the raw response below.
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // Both conditions must hold; code OK with any other message still goes to failCallBack
            // with the server's message.
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                // optString returns the data field as raw JSON text, or an empty string if it is
                // absent, and Gson then parses that text as a list of Consultation.
                String data = response.optString("data");
                ArrayList<Consultation> transConsultations = (ArrayList<Consultation>) new Gson().fromJson(data, new TypeToken<ArrayList<Consultation>>() {}.getType());
                // JsonUtil.getTransConsultation runs only on a non-empty list; a null or empty
                // result goes to successCallBack unchanged.
                if ( transConsultations!=null && transConsultations.size() != 0) {
                    transConsultations = JsonUtil.getTransConsultation(data,transConsultations);
                }
                callBack.successCallBack( transConsultations );
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> {
            // Network errors reach the caller as the Volley error's message, and the error is
            // logged afterwards.
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        });
    }


    /**
     * 创建转诊
     * @param consultation 要发起上传的消息
     * @param callBack
     */
    public void createReferral(Consultation consultation,ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() +"/referral/createReferral";
        // Keys are the server's field names. patientDepartmentNo, patientOrgCode and
        // patientOrgName are read from the same getters as the matching apply fields.
        HashMap<String,Object> mHashMap = new HashMap<>();
        mHashMap.put("applyUserId",consultation.getUserId());
        mHashMap.put("applyName",consultation.getMemberNames());
        mHashMap.put("applyOrgCode",consultation.getOrgCode());
        mHashMap.put("applyOrgName",consultation.getOrgName());
        mHashMap.put("applyDepartmentNo",consultation.getDepartmentNo());
        mHashMap.put("applyDepartmentName",consultation.getDepartmentName());
        mHashMap.put("patientDepartmentName",consultation.getPatientDepartment());
        mHashMap.put("patientDepartmentNo",consultation.getDepartmentNo());
        mHashMap.put("patientOrgCode",consultation.getOrgCode());
        mHashMap.put("patientOrgName",consultation.getOrgName());
        mHashMap.put("patientName",consultation.getPatientName());
        mHashMap.put("patientGender",consultation.getPatientGender());
        mHashMap.put("patientAge",consultation.getPatientAge());
        mHashMap.put("patientBedNo",consultation.getPatientBedNo());
        mHashMap.put("patientSno",consultation.getPatientSno());
        mHashMap.put("patientSnoType",consultation.getPatientSnoType());
        mHashMap.put("patientNo",consultation.getPatientNo());
        // The referral id is taken from getTransConsultationId on the Consultation.
        mHashMap.put("referralId",consultation.getTransConsultationId());
        mHashMap.put("referralOrgCode",consultation.getReferralOrgCode());
        mHashMap.put("referralOrgName",consultation.getReferralOrgName());
        mHashMap.put("referralDepartmentNo",consultation.getReferralDepartmentNo());
        mHashMap.put("referralDepartmentName",consultation.getReferralDepartmentName());
        mHashMap.put("referralPurpose",consultation.getPurpose());
        mHashMap.put("transCode",consultation.getTransCode());
        mHashMap.put("referralType",consultation.getTransConsultationType());
        mHashMap.put("sessionId",consultation.getSessionId());
        mHashMap.put("token",consultation.getToken());
        mHashMap.put("remark",consultation.getRemark());
        mHashMap.put("diagnosis",consultation.getDiagnosis());
        // The title is the patient name followed by a fixed suffix.
        mHashMap.put("tittle",consultation.getPatientName() + "的转诊");
        // Every new referral is sent with consultationType 1, an empty appointmentTime and state
        // 0, whatever the Consultation holds.
        mHashMap.put("consultationType", "1");
        mHashMap.put("appointmentTime","");
        mHashMap.put("state", "0");
        // 日志中不输出token和sessionId
        HashMap<String,Object> logHashMap = new HashMap<>(mHashMap);
        // The removals act on the copy only, so mHashMap still carries token and sessionId to the
        // server.
        logHashMap.remove("token");
        logHashMap.remove("sessionId");
        LogUtil.info("创建的会诊的信息：" + logHashMap.toString());
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                // optJSONObject gives null when data is missing or is not an object; in that case
                // success is reported with an empty string instead of an id.
                JSONObject data = response.optJSONObject("data");
                //如果data没有值
                if ( data == null ) {
                    callBack.successCallBack( "" );
                    return;
                }
                // optString gives an empty string if referralId is absent, so a caller can receive
                // an empty id even on success.
                String referralId  = data.optString("referralId");
                callBack.successCallBack( referralId );
            } else {
                // This failure path passes an empty string rather than the server's message and
                // also shows a toast itself.
                callBack.failCallBack( "" );
                ToastUtil.showMessage("转诊创建失败");
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        },mHashMap);
    }


    /**
     * 上传转诊意见
     * @param referralId    转诊id
     * @param userId         user id
     * @param referralOpinion  转诊意见
     * @param callBack       最后回调
     */
    public void uploadOpinion(String referralId, String userId, String referralOpinion,String state,  ResponseCallBack callBack) {
        // If callBack or referralId is null, the method returns without sending anything or
        // calling back.
        if (callBack==null || referralId==null) {
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/referral/uploadOpinion";
        HashMap<String,Object> mHashMap = new HashMap<>();
        mHashMap.put("referralId",referralId);
        mHashMap.put("userId",userId);
        mHashMap.put("referralOpinion",referralOpinion);
        mHashMap.put("state",state);
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if ( responseMessage.getCode().equals( "OK" ) && "success".equals( responseMessage.getMessage())) {
                // Success carries an empty string because the data field of this response is not
                // read.
                callBack.successCallBack( "" );
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        },mHashMap );
    }


    /**
     * 修改转诊
     * @param consultation
     * @param callBack
     */
    public void modifyReferral(Consultation consultation ,ResponseCallBack callBack) {
        String url = GlobalParams.getLastVersionUrl() + "/referral/modifyReferral";
        // Compared with createReferral, this also sends memberCount, members, referralBelongs,
        // title, state and ignoreController. applyName comes from getPatientName and
        // patientOrgName from getPatientHospital.
        HashMap<String,Object> mHashMap = new HashMap<>();
        mHashMap.put("applyUserId",consultation.getUserId());
        mHashMap.put("applyName",consultation.getPatientName());
        mHashMap.put("applyOrgCode",consultation.getOrgCode());
        mHashMap.put("applyOrgName",consultation.getOrgName());
        mHashMap.put("applyDepartmentNo",consultation.getDepartmentNo());
        mHashMap.put("applyDepartmentName",consultation.getDepartmentName());

        mHashMap.put("patientDepartmentName",consultation.getPatientDepartment());
        mHashMap.put("patientDepartmentNo",consultation.getDepartmentNo());
        mHashMap.put("patientOrgCode",consultation.getOrgCode());
        mHashMap.put("patientOrgName",consultation.getPatientHospital());
        mHashMap.put("patientName",consultation.getPatientName());
        mHashMap.put("patientGender",consultation.getPatientGender());
        mHashMap.put("patientAge",consultation.getPatientAge());
        mHashMap.put("patientBedNo",consultation.getPatientBedNo());
        mHashMap.put("patientSno",consultation.getPatientSno());
        mHashMap.put("patientSnoType",consultation.getPatientSnoType());
        mHashMap.put("patientNo",consultation.getPatientNo());

        mHashMap.put("referralId",consultation.getTransConsultationId());
        mHashMap.put("referralOrgCode",consultation.getReferralOrgCode());
        mHashMap.put("referralOrgName",consultation.getReferralOrgName());
        mHashMap.put("referralDepartmentNo",consultation.getReferralDepartmentNo());
        mHashMap.put("referralDepartmentName",consultation.getReferralDepartmentName());

        mHashMap.put("referralPurpose",consultation.getPurpose());
        mHashMap.put("transCode",consultation.getTransCode());
        mHashMap.put("referralType",consultation.getTransConsultationType());
        mHashMap.put("sessionId",consultation.getSessionId());
        mHashMap.put("token",consultation.getToken());
        mHashMap.put("remark",consultation.getRemark());
        mHashMap.put("diagnosis",consultation.getDiagnosis());

        mHashMap.put("memberCount",consultation.getMemberCount());
        mHashMap.put("members",consultation.getMembers());
        mHashMap.put("referralBelongs",consultation.getReferralCenterBelongs());
        mHashMap.put("referralPurpose",consultation.getPurpose());
        mHashMap.put("title",consultation.getTitle());

        mHashMap.put("consultationType", "1");
        // appointmentTime is the current device time formatted by TimeUtil.getSecTime, so each
        // modify call sends a fresh time.
        mHashMap.put("appointmentTime", TimeUtil.getSecTime(System.currentTimeMillis()));
        mHashMap.put("state",consultation.getState());
        mHashMap.put("ignoreController",consultation.getIgnoreController());
        // 日志中不输出token和sessionId
        HashMap<String,Object> logHashMap = new HashMap<>(mHashMap);
        // As in createReferral, only the logged copy loses the credentials.
        logHashMap.remove("token");
        logHashMap.remove("sessionId");
        LogUtil.info("修改的转诊的信息：" + logHashMap.toString());

        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                // Success shows a toast and passes null. Failure passes an empty string and a
                // toast, never the server's message.
                ToastUtil.showMessage("转诊创建成功");
                callBack.successCallBack(null);
            } else {
                callBack.failCallBack( "" );
                ToastUtil.showMessage("转诊创建失败");
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        },mHashMap );
    }


    /**
     * 添加转诊的附件
     * @param attachments
     * @param callBack
     */
    public void addReferralAttachments( ArrayList<Attachment> attachments, ResponseCallBack callBack ) {
        // With no callback nothing is sent. The attachment list itself is handed to VolleyHelper
        // as the request body, and that helper turns it into the request.
        if (callBack == null) return;
        String url = GlobalParams.getLastVersionUrl() + "/referral/addReferralAttachments";
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject user_info) -> {
            LogUtil.info(user_info.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(user_info, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                callBack.successCallBack(null);
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        },attachments);
    }

    /**
     * Same flow as addReferralAttachments against the delete path: the list is the body, success
     * passes null, and failure passes the server's message.
     */
    public void deleteReferralAttachments( ArrayList<Attachment> attachments, ResponseCallBack callBack ) {
        if (callBack == null) return;
        String url = GlobalParams.getLastVersionUrl() + "/referral/deleteReferralAttachments";
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject user_info) -> {
            LogUtil.info(user_info.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(user_info, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                callBack.successCallBack(null);
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        },attachments );
    }


    /**
     * 删除会诊的某一条附件
     * @param attachment
     * @param callBack
     */

    public void deleteConsultationAttchment(Attachment attachment , ResponseCallBack callBack) {
        // Nothing is sent if callBack or attachment is null. This uses the same delete endpoint as
        // deleteReferralAttachments but builds the body itself: consultationId,
        // attachmentAttribute, and urls as a nested map holding one attachmentUrl.
        if (callBack == null || attachment == null ) return;
        String url = GlobalParams.getLastVersionUrl() + "/referral/deleteReferralAttachments";

        HashMap<String,Object> mHashMap = new HashMap<>();
        mHashMap.put("consultationId",attachment.getConsultationId());
        mHashMap.put("attachmentAttribute",attachment.getAttachmentAttribute());
        HashMap<String,Object> attachmentsUrl = new HashMap<>();

        attachmentsUrl.put("attachmentUrl",attachment.getAttachmentUrl());

        mHashMap.put("urls",attachmentsUrl);

        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson( response, jsonType);
            if ( responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success") ) {
                callBack.successCallBack(null);
            }else {
                callBack.failCallBack(responseMessage.getMessage());
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        }, mHashMap);
    }


    /**
     * 删除转诊记录
     * @param consultationId
     * @param callBack
     */
    public void deleteReferral(String consultationId ,ResponseCallBack callBack) {
        // The id is sent under the key referralId. A null id or callback stops the method before
        // any request.
        if (callBack==null|| consultationId == null) return;
        String url = GlobalParams.getLastVersionUrl() + "/referral/deleteReferral";
        HashMap<String,Object> mHashMap = new HashMap<>();
        mHashMap.put("referralId",consultationId);
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                callBack.successCallBack( "" );
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> {
            callBack.failCallBack(error.getMessage());
            LogUtil.info(error);
        }, mHashMap );
    }


    /**
     * 根据id获取转诊的详情
     * @param consultationId
     * @param callBack
     */
    public void getReferralInfo (String consultationId , ResponseCallBack callBack) {
        if (callBack==null) return;
        // The id is appended to the path as is; string concatenation turns a null id into the text
        // null.
        String url = GlobalParams.getLastVersionUrl() + "/referral/getReferralInfo/" + consultationId;
        VolleyHelper.getInstance().getRequestByPOST(url, (JSONObject response) -> {
            // The progress dialog is closed before the code check, so it closes on both the
            // success and failure branches of a parsed response.
            CommandTools.closeProgressDialog();
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {}.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if ( responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage()) ) {
                String data = response.optString("data");
                // The data text is parsed into a Consultation and passed, together with the raw
                // text, to JsonUtil.getReferralInfo. Its return value replaces the parsed object
                // and is what the callback receives.
                Consultation consultations = new Gson().fromJson(data, new TypeToken<Consultation>() {}.getType());
                consultations = JsonUtil.getReferralInfo(data, consultations);
                LogUtil.info(consultations.toString());
                callBack.successCallBack(consultations);
            } else {
                callBack.failCallBack( responseMessage.getMessage() );
            }
        }, error -> {
            callBack.failCallBack( error.getMessage() );
            LogUtil.info(error);
        });
    }






}
