/*
 * Client for the medical-record endpoints of the app server, reached through the shared
 * VolleyRequestManager. Each request method builds a URL from ServerUrls.getAppUrl(), sends a GET
 * or a JSON POST, and hands the response to a private handler. That handler logs the response,
 * parses it into a ResponseMessage and calls successCallBack only when the code is "OK" and the
 * message is exactly "success"; otherwise it calls failCallBack with the server's message. Network
 * errors reach failCallBack with the error's message. saveMedicalWithConsultation instead chains
 * ConsultationService calls through ConsultationLinkCallBack.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MedicalRecordEngine {
    /**
     * Built eagerly when the class loads; the engine keeps no fields, so callers share nothing
     * through it but the request manager.
     */
    static MedicalRecordEngine instance = new MedicalRecordEngine();

    /**
     * 获取实例
     *
     * @return
     */
    public static MedicalRecordEngine getInstance() {
        return instance;
    }

    /**
     * 查询病历列表
     *
     * @param consultationId
     * @param callBack
     */
    public void getMedicalRecordList(String consultationId, final ResponseCallBack callBack) {
        // With no callback nothing could receive the result, so no request is sent. Each instance
        // request method except saveMedicalWithConsultation starts with this check.
        if (callBack == null) {
            return;
        }
        // The consultation id is appended as a raw path segment, e.g. id 12 gives
        // <appUrl>/medical/getMedicalList/12.
        String url = ServerUrls.getAppUrl() + "/medical/getMedicalList" + "/" + consultationId;
        VolleyRequestManager.getInstance().getJson(url, response -> handleListResponse(callBack, response),
                error -> callBack.failCallBack(error.getMessage()));
    }

    /**
     * 获取病历信息
     *
     * @param medicalId
     * @param callBack
     */
    public void getMedicalRecord(String medicalId, final ResponseCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/medical/getMedicalInfo" + "/" + medicalId;
        VolleyRequestManager.getInstance().getJson(url, response -> handleRecordResponse(callBack, response),
                error -> callBack.failCallBack(error.getMessage()));
    }

    /**
     * 删除病历信息
     *
     * @param medicalId
     * @param callBack
     */
    public void deleteMedicalRecord(String medicalId, final ResponseCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/medical/deleteMedical";
        Map<String, Object> parameters = new HashMap<>();
        // The body carries the record id and the session user id; on success handleDeleteResponse
        // passes the server's message, not the id, to the callback.
        parameters.put("medicalId", medicalId);
        parameters.put("userId", UserSession.getUserId());
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> handleDeleteResponse(callBack, response),
                error -> callBack.failCallBack(error.getMessage()), parameters);
    }

    /**
     * 创建病历
     * medicalBean:病历对象
     *
     * @param medicalBean
     * @param callBack
     */
    public void createMedicalRecord(final MedicalRecordBean medicalBean, final ResponseCallBack callBack) {

        if (callBack == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/medical/createMedical";
        // The same bean serves as the request body and, once the server returns its new id, as the
        // object handed to successCallBack.
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> handleCreateResponse(medicalBean, callBack, response),
                error -> callBack.failCallBack(error.getMessage()), medicalBean);
    }

    /**
     * 添加附件
     * attachmentList:附件列表
     *
     * @param attachmentList
     * @param callBack
     */
    public void addAttachments(List<Attachment> attachmentList, final ResponseCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/medical/addMedicalAttachment";
        // The attachment list is posted as the JSON body, and handleDataResponse passes the
        // response's data through untyped.
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> handleDataResponse(callBack, response),
                error -> callBack.failCallBack(error.getMessage()), attachmentList);
    }

    /**
     * 根据病历创建会诊，成功后获取会诊信息
     *
     * @param medicalRecordBean
     * @param callBack
     */
    public void saveMedicalWithConsultation(MedicalRecordBean medicalRecordBean, final ResponseCallBack callBack) {
        // The steps run in order: createConsultationFromRecord first, then
        // ConsultationLinkCallBack fetches the created consultation's details, then
        // ForwardingCallBack hands them to callBack.
        ConsultationService.getInstance().createConsultationFromRecord(medicalRecordBean, new ConsultationLinkCallBack(this, callBack));
    }

    /**
     * 更新病历会诊状态
     *
     * @param medicalId
     * @param state
     * @param callBack
     */
    public void updateMedicalState(String medicalId, String state, final ResponseCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/medical/modifyMedical";
        Map<String, Object> parameters = new HashMap<>();
        // medicalId is sent as the number that CommonUtil.parseRoundedInt makes of the string.
        // modifyMedicalRecord uses the same endpoint but posts the whole bean instead.
        parameters.put("medicalId", CommonUtil.parseRoundedInt(medicalId));
        parameters.put("state", state);
        parameters.put("userId", UserSession.getUserId());
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> handleEmptyResponse(callBack, response),
                error -> callBack.failCallBack(error.getMessage()), parameters);
    }

    /**
     * 修改病例
     *
     * @param medicalRecordBean
     * @param callBack
     */
    public void modifyMedicalRecord(MedicalRecordBean medicalRecordBean, final ResponseCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/medical/modifyMedical";
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> handleModifyResponse(callBack, response),
                error -> callBack.failCallBack(error.getMessage()), medicalRecordBean);
    }

    /**
     * 删除病历附件，附件id为空的项从列表中移除
     *
     * @param attachmentBeanList
     */
    public static void deleteAttachments(ArrayList<Attachment> attachmentBeanList, final ResponseCallBack callBack) {
        // Entries with a blank attachment id are removed from the caller's list in place, so the
        // caller sees the filtered list afterwards; the ids of the kept entries are collected in
        // order.
        ArrayList<String> attachmentIds = new ArrayList();
        // medicalId is read from the first entry before any filtering, so an empty list leaves it
        // null here, and an entry later dropped for a blank attachment id still supplies it.
        String medicalId = attachmentBeanList.isEmpty() ? null : attachmentBeanList.get(0).getMedicalId();
        for (int i = 0; i < attachmentBeanList.size(); i++) {
            if (CommonUtil.isBlank(attachmentBeanList.get(i).getMedicalAttachmentId())) {
                attachmentBeanList.remove(i);
                // Stepping back after a remove re-checks the element that shifted into index i.
                // For example, with ids "", "" and "7", both blanks are dropped and only "7" is
                // collected.
                i--;
            } else {
                attachmentIds.add(attachmentBeanList.get(i).getMedicalAttachmentId());
            }
        }

        // Returns early only when there are no ids and no medicalId; with no ids but a medicalId,
        // the request still goes out with an empty id list. callBack must be non-null because this
        // static method does not check it.
        if (attachmentIds.size() == 0 && CommonUtil.isBlank(medicalId)) {
            callBack.successCallBack("");
            return;
        }

        String url = ServerUrls.getAppUrl() + "/medical/deleteMedicalAttachment";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("medicalId", medicalId);
        parameters.put("attachmentIds", attachmentIds);
        // The response is handled inline with the same OK/success rule as the private handlers,
        // and success delivers an empty string.
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
            Type type = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                LogUtils.logMessage("删除成功" + responseMessage.getMessage());
                callBack.successCallBack("");
            } else {
                LogUtils.logMessage("删除失败");
                callBack.failCallBack(responseMessage.getMessage());
            }
        }, error -> callBack.failCallBack(error.getMessage()), parameters);
    }

    /**
     * 病历信息响应
     */
    private void handleRecordResponse(ResponseCallBack callBack, JSONObject response) {

        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        // The envelope is used only for its code and message. The record is read separately from
        // the raw data field as a string and converted with Gson into a MedicalRecordBean.
        String data = response.optString("data");
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            Gson gson = new Gson();
            MedicalRecordBean medicalRecordBean = gson.fromJson(data, new TypeToken<MedicalRecordBean>() {
            }.getType());
            callBack.successCallBack(medicalRecordBean);
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * 病历列表响应
     */
    private void handleListResponse(ResponseCallBack callBack, JSONObject response) {

        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        // Parsing with a typed list token is what allows getData to be cast to
        // ArrayList<MedicalRecordBean> on success.
        Type type = new TypeToken<ResponseMessage<ArrayList<MedicalRecordBean>>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            ArrayList<MedicalRecordBean> medicalRecordBeans = (ArrayList<MedicalRecordBean>) responseMessage.getData();
            callBack.successCallBack(medicalRecordBeans);
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * 删除病历响应
     *
     * @param callBack
     * @param response
     */
    private void handleDeleteResponse(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            callBack.successCallBack(responseMessage.getMessage());
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * 创建请求返回
     */
    private void handleCreateResponse(MedicalRecordBean medicalBean, final ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // On success without a data object, the method returns without calling either
            // callback.
            JSONObject jsonObject = response.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            // The server's medicalId is written into the bean from the request, and that bean is
            // returned to the caller.
            medicalBean.setMedicalId(jsonObject.optString("medicalId"));
            callBack.successCallBack(medicalBean);
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * 修改病历返回数据
     *
     * @param callBack
     * @param response
     */
    private void handleModifyResponse(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // Success carries no payload here: an empty string is passed, whereas
            // handleEmptyResponse passes null.
            callBack.successCallBack("");
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * 空参数返回数据
     *
     * @param callBack
     * @param response
     */
    private void handleEmptyResponse(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // Success passes null, so updateMedicalState callers must not expect a value.
            callBack.successCallBack(null);
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * 有返回数据的响应
     *
     * @param callBack
     * @param response
     */
    private void handleDataResponse(ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ControlHospitalActivity.class, response.toString());
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.parseResponse(response, type);
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // The data is passed as parsed for the Object type token, with no cast to a specific
            // bean.
            Object result = responseMessage.getData();
            callBack.successCallBack(result);
        } else {
            callBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Private so that the eagerly built instance is the only one.
     */
    private MedicalRecordEngine() {

    }

    // ---- 调用方使用的其他名称 ----

    public void getMedicalList(String consultationId, ResponseCallBack callBack) {
        getMedicalRecordList(consultationId, callBack);
    }

    public void getMedicalInfo(String medicalId, ResponseCallBack callBack) {
        getMedicalRecord(medicalId, callBack);
    }

    public void createMedical(MedicalRecordBean medicalBean, ResponseCallBack callBack) {
        createMedicalRecord(medicalBean, callBack);
    }

    public void createRecord(MedicalRecordBean medicalBean, ResponseCallBack callBack) {
        createMedicalRecord(medicalBean, callBack);
    }

    public void addMedicalAttachment(List<Attachment> attachmentList, ResponseCallBack callBack) {
        addAttachments(attachmentList, callBack);
    }

    public void recordToConsultation(MedicalRecordBean medicalRecordBean, ResponseCallBack callBack) {
        saveMedicalWithConsultation(medicalRecordBean, callBack);
    }
}
