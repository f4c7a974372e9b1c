/*
 * Wraps the consultation back-end endpoints behind one shared instance, plus a few static helpers.
 * Each public method builds a URL from ServerUrls.getAppUrl() and a path, fills a parameter map or
 * path segments, and hands it to VolleyRequestManager with a success lambda and an error lambda.
 * Most success lambdas call a private handler that logs the raw JSON and parses it with
 * JsonUtils.parseResponseMessage. A reply counts as success only when its code is "OK" and its
 * message is "success". Results go back through ResponseCallBack, ResultCallback or
 * CreateCallback, and the last two create and modify paths park their callbacks in instance fields
 * that the later response handler reads.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MdtGroupInfo;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ShortNumBean;
import com.elviro.annetconsultation.bean.image.ConUserGrade;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 会诊后台接口类
 */
public class ConsultationService {
    /**
     * Set by createConsultation before the request is sent and read by onCreateResponse when the
     * reply arrives. A second createConsultation call before the first reply replaces it, so both
     * replies then go to the newer callback.
     */
    private CreateCallback createCallback;
    /**
     * Assigned inside modifyConsultation's success lambda just before onModifyResponse runs.
     * onModifyResponse takes no callback parameter and reads only this field.
     */
    private ResultCallback modifyCallback;

    /**
     * Private, so the only instance is the static one created below.
     */
    private ConsultationService() {
        new ArrayList<>();
    }

    /**
     * Created eagerly when the class loads. getInstance hands out this same object, so the two
     * callback fields are shared by every caller.
     */
    static ConsultationService instance = new ConsultationService();

    public static ConsultationService getInstance() {
        return instance;
    }

    /**
     * The payload is ignored. Success always reports an empty string, and failure passes along
     * whatever message text the server returned.
     */
    private void onDeleteResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        // Both conditions must hold; a message of "success" paired with any other code still takes
        // the failure branch.
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack("");
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * The parse is typed with List<MdtGroupInfo>, so getData already yields the group list and it
     * is passed to successCallBack unchanged.
     */
    private void onGroupResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage<List<MdtGroupInfo>> responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<List<MdtGroupInfo>>>() {
        }.getType());
        // The constant is on the left of equals, so a missing code lands in the failure branch.
        if ("OK".equals(responseMessage.getCode()) && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack(responseMessage.getData());
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Closes every open dialog first, so a loading dialog shown by the caller is dismissed whether
     * the lookup succeeds or fails.
     */
    @SuppressWarnings("unchecked")
    private void onConsultationInfoResponse(ResponseCallBack responseCallBack, JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // The "data" field is read again as raw text instead of using the generic parse, so
            // Gson can build a typed Consultation from it. JsonUtils.fillConsultation then
            // receives both the raw text and that object before the object is logged and returned.
            String data = response.optString("data");
            Gson gson = new Gson();
            Consultation consultation = gson.fromJson(data, new TypeToken<Consultation>() {
            }.getType());
            JsonUtils.fillConsultation(data, consultation);
            LogUtils.logMessage(consultation.toString());
            responseCallBack.successCallBack(consultation);
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * The typed parse yields a List<Consultation>, which is passed straight to the caller for one
     * page of results.
     */
    private void onConsultationListResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage<List<Consultation>> responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<List<Consultation>>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack(responseMessage.getData());
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * The payment service's reply is parsed with a String payload.
     */
    private void onPayCodeResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage<String> responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<String>>() {
        }.getType());
        if ("OK".equals(responseMessage.getCode()) && "success".equals(responseMessage.getMessage())) {
            Object data = responseMessage.getData();
            // Even an OK/success reply fails here when data is null, not a String, or blank. The
            // fixed message is used in that case, so successCallBack only ever receives a
            // non-blank string.
            if (data instanceof String && !CommonUtil.isBlank((String) data)) {
                responseCallBack.successCallBack(data);
            } else {
                responseCallBack.failCallBack("获取付款码失败");
            }
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * On success, the message rather than the data is reported. Because the branch requires the
     * message to equal "success", the caller always receives the literal "success".
     */
    private void onGradeMemberResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack(responseMessage.getMessage());
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Same contract as onGradeMemberResponse: success reports the message text, which the check
     * forces to be "success", and failure reports the server's message.
     */
    private void onGradeCreateResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack(responseMessage.getMessage());
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Shows the creation-success toast and then calls onSuccess on the stored modifyCallback. A
     * rejected reply calls onFailure with no toast.
     */
    private void onModifyResponse(JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            ToastUtils.show("会诊创建成功");
            modifyCallback.onSuccess();
        } else {
            modifyCallback.onFailure();
        }
    }

    /**
     * Handles the reply to saveShortNumber, whose payload is expected to be a ShortNumBean.
     */
    private void onShortNumberResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage<ShortNumBean> responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<ShortNumBean>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            // The instanceof test also rejects a null payload, so an OK reply with no data reaches
            // failCallBack with the conversion message.
            if (responseMessage.getData() instanceof ShortNumBean) {
                responseCallBack.successCallBack(responseMessage.getData());
            } else {
                responseCallBack.failCallBack("responseMessage.getData() instanceof ShortNumBean 对象转换失败！");
            }
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Receives a Consultation assembled locally, holding only the new id and the diagnosis text
     * that was sent, not a full record from the server.
     */
    public interface CreateCallback {
        void onCreated(Consultation consultation);
    }

    /**
     * An outcome with no payload, used by signConsultation and modifyConsultation.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Returns without sending anything when callback or loginInfo is null. The request body is
     * built from the logged-in account, the organization and the focus patient carried by
     * loginInfo.
     */
    public void createConsultation(NewHospitalBean loginInfo, final CreateCallback callback, Object userType) {
        if (callback == null || loginInfo == null) {
            return;
        }
        LogUtils.logMessage("创建会诊：" + loginInfo.toString());
        // Stored before the request is sent so that onCreateResponse can find it when the reply
        // arrives.
        createCallback = callback;
        String url = ServerUrls.getAppUrl() + "/consultation/createConsultation";
        HashMap<String, Object> extendParams = new HashMap<>();
        // getUserDataAccount() and getFocusPatient() are dereferenced without checks, so loginInfo
        // must carry both.
        extendParams.put("userId", loginInfo.getUserDataAccount().getUserId());
        extendParams.put("name", loginInfo.getUserDataAccount().getName());
        extendParams.put("orgCode", loginInfo.getOrgCode());
        extendParams.put("orgName", loginInfo.getOrgName());
        extendParams.put("departmentNo", loginInfo.getUserDataAccount().getDepCode());
        extendParams.put("departmentName", loginInfo.getUserDataAccount().getDeptName());
        extendParams.put("role", loginInfo.getUserDataAccount().getOffice());
        // The phone number comes from the session, not from loginInfo.
        extendParams.put("phone", UserSession.getPhone());
        extendParams.put("patientHospital", loginInfo.getOrgName());
        extendParams.put("patientHospitalCode", loginInfo.getOrgCode());
        extendParams.put("patientDepartmentCode", loginInfo.getFocusPatient().getDeptNo());
        extendParams.put("patientDepartment", loginInfo.getFocusPatient().getDeptName());
        extendParams.put("patientName", loginInfo.getFocusPatient().getPatientName());
        extendParams.put("patientGender", loginInfo.getFocusPatient().getGender());
        extendParams.put("patientAge", loginInfo.getFocusPatient().getAge());
        extendParams.put("patientBedNo", loginInfo.getFocusPatient().getBedNo());
        extendParams.put("patientSno", loginInfo.getFocusPatient().getPatientSno());
        extendParams.put("patientNo", loginInfo.getFocusPatient().getPatientNo());
        extendParams.put("patientSnoType", loginInfo.getFocusPatient().getTreatType());
        // The first course note is sent as the diagnosis and is dereferenced directly, so it must
        // not be null.
        String diagnosis = loginInfo.getFocusPatient().getFirstCourse();
        // Caps the text at 1500 characters. For example, a 2000-character note is cut to
        // characters 0 through 1499, and that same truncated text is what the created Consultation
        // later carries.
        if (diagnosis.length() > 1500) {
            diagnosis = diagnosis.substring(0, 1500);
        }
        extendParams.put("diagnosis", diagnosis);
        // The title is the patient name followed by the fixed suffix. Type "1", an empty
        // appointment time and purpose, and state "0" are fixed defaults for a new consultation.
        extendParams.put("title", loginInfo.getFocusPatient().getPatientName() + "的会诊");
        extendParams.put("consultationType", "1");
        extendParams.put("appointmentTime", "");
        extendParams.put("purpose", "");
        extendParams.put("state", "0");
        LogUtils.logMessage("创建的会诊的信息：" + extendParams.toString());
        // diagnosis is reassigned above, so the lambda needs this effectively final copy.
        final String finalDiagnosis = diagnosis;
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onCreateResponse(finalDiagnosis, response);
        }, (error) -> {
            // On a network error the dialogs are dismissed and the error is logged; no
            // CreateCallback method is called.
            DialogUtil.dismissAll();
            LogUtils.handleVolleyErrorFor(ConsultationService.class, error);
        }, extendParams);
    }

    /**
     * A reply without a data object, or with a blank consultationId, returns with no callback and
     * no toast. A rejected reply only shows the failure toast.
     */
    private void onCreateResponse(String diagnosis, JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return;
            }
            String consultationId = data.optString("consultationId");
            if (CommonUtil.isBlank(consultationId)) {
                return;
            }
            Consultation consultation = new Consultation();
            consultation.setConsultationId(consultationId);
            consultation.setDiagnosis(diagnosis);
            // Uses the shared field, so whichever CreateCallback was stored most recently receives
            // this result.
            createCallback.onCreated(consultation);
        } else {
            ToastUtils.show("会诊创建失败");
        }
    }

    /**
     * Only for the one organization code compared below does this first fetch the current user's
     * account info and check the role before creating. Every other organization goes straight to
     * createConsultation. loginInfo must be non-null because getOrgCode runs before any check.
     */
    public void createConsultationChecked(NewHospitalBean loginInfo, CreateCallback callback) {
        String orgCode = loginInfo.getOrgCode();
        if (orgCode.equals("12320583467170249F")) {
            PdfDownloader.fetchDataAccountInfo(UserSession.getUserId(), new ResponseCallBack() {

                @Override
                public void failCallBack(String r) {
                    DialogUtil.dismissAll();
                    ToastUtils.show("获取会诊成员信息失败，请重试。");
                }

                @Override
                public void successCallBack(Object r) {
                    // Assumes the success payload from PdfDownloader is a String; any other type
                    // makes this cast throw.
                    String jsonString = (String) r;
                    if (CommonUtil.isBlank(jsonString)) {
                        DialogUtil.dismissAll();
                        ToastUtils.show("获取会诊成员信息失败，请重试。");
                        return;
                    }
                    List<DataAccountBaseInfoBean> dataAccountBaseInfos = JsonUtils.parseDataAccountInfos(jsonString);
                    if (dataAccountBaseInfos == null || dataAccountBaseInfos.size() == 0) {
                        DialogUtil.dismissAll();
                        ToastUtils.show("获取会诊成员信息失败，请重试。");
                        return;
                    }
                    // Only the first parsed account entry is consulted for the role.
                    DataAccountBaseInfoBean baseInfoBean = dataAccountBaseInfos.get(0);
                    String role = baseInfoBean.getRole();   //主治级别及以上
                    // Any role other than "1", "2" or "3", including null, stops here with a
                    // toast. For example, role "4" never reaches createConsultation.
                    if (!"1".equals(role) && !"2".equals(role) && !"3".equals(role)) {
                        DialogUtil.dismissAll();
                        ToastUtils.show("主治医师及或以上级别可发起会诊");
                        return;
                    }
                    // userType is passed as null on both branches.
                    createConsultation(loginInfo, callback, null);
                }
            });
        } else {
            createConsultation(loginInfo, callback, null);
        }
    }

    /**
     * Posts to the same endpoint as createConsultation, but takes the doctor's identity from
     * UserSession and the patient details from the medical record. It sends patientSnoType "10"
     * with the medical id as patientSno, leaves department number, role, patient department code
     * and bed number empty, and does not truncate the diagnosis. The result goes to the given
     * ResponseCallBack rather than the shared field, so overlapping calls do not interfere.
     */
    public void createConsultationFromRecord(MedicalRecordBean medicalRecord, ResponseCallBack callBack) {
        if (callBack == null || medicalRecord == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/consultation/createConsultation";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("userId", UserSession.getUserId());
        extendParams.put("name", UserSession.getUserName());
        // orgCode comes from the record's treating-hospital code, while orgName comes from the
        // session.
        extendParams.put("orgCode", medicalRecord.getDetail().getTreatHospitalCode());
        extendParams.put("orgName", UserSession.getOrgName());
        extendParams.put("departmentNo", "");
        extendParams.put("departmentName", UserSession.getDeptName());
        extendParams.put("role", "");
        extendParams.put("phone", UserSession.getPhone());
        extendParams.put("patientHospital", medicalRecord.getDetail().getTreatHospital());
        extendParams.put("patientHospitalCode", medicalRecord.getDetail().getTreatHospitalCode());
        extendParams.put("patientDepartmentCode", "");
        extendParams.put("patientDepartment", medicalRecord.getDetail().getTreatDepart());
        extendParams.put("patientName", medicalRecord.getPatientName());
        extendParams.put("patientGender", medicalRecord.getPatientGender());
        extendParams.put("patientAge", medicalRecord.getPatientAge());
        extendParams.put("patientBedNo", "");
        extendParams.put("patientSno", medicalRecord.getMedicalId());
        extendParams.put("patientSnoType", "10");
        extendParams.put("diagnosis", medicalRecord.getDetail().getDiagnosis());
        extendParams.put("title", medicalRecord.getPatientName() + "的会诊");
        extendParams.put("consultationType", "1");
        extendParams.put("appointmentTime", "");
        extendParams.put("purpose", "");
        extendParams.put("state", "0");
        LogUtils.logMessage("创建的会诊的信息：" + extendParams.toString());
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onCreateFromRecordResponse(medicalRecord, callBack, response);
        }, (error) -> {
            // A network error is reported with the error's message, and also logged.
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyErrorFor(ConsultationService.class, error);
        }, extendParams);
    }

    /**
     * Every failure path calls failCallBack with an empty string, and a rejected reply also shows
     * a toast. On success, the caller gets a Consultation holding the new id and the record's
     * diagnosis.
     */
    private void onCreateFromRecordResponse(MedicalRecordBean medicalRecord, ResponseCallBack callBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                callBack.failCallBack("");
                return;
            }
            String consultationId = data.optString("consultationId");
            if (CommonUtil.isBlank(consultationId)) {
                callBack.failCallBack("");
                return;
            }
            Consultation consultation = new Consultation();
            consultation.setConsultationId(consultationId);
            consultation.setDiagnosis(medicalRecord.getDetail().getDiagnosis());
            callBack.successCallBack(consultation);
        } else {
            callBack.failCallBack("");
            ToastUtils.show("会诊创建失败");
        }
    }

    /**
     * Returns before sending when callback is null. isAccept and refuseReason are forwarded
     * exactly as given, and the id is sent under the key "conId".
     */
    public void replyAccept(String consultationId, String userId, String isAccept, String refuseReason, final ResponseCallBack callback) {
        if (callback == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/consultation/isAccept";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("conId", consultationId);
        extendParams.put("userId", userId);
        extendParams.put("isAccept", isAccept);
        extendParams.put("refuseReason", refuseReason);
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onAcceptResponse(callback, response);
        }, (error) -> {
            LogUtils.handleVolleyError(error);
            // A network failure is reported to the caller as an empty string after logging.
            callback.failCallBack("");
        }, extendParams);
    }

    /**
     * On a rejected reply the caller gets only an empty string; the server's code and message are
     * written to the log.
     */
    private void onAcceptResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack("");
        } else {
            responseCallBack.failCallBack("");
            LogUtils.logMessage("接受拒绝会诊失败 " + "code" + responseMessage.getCode() + " message" + responseMessage.getMessage());
        }
    }

    //告诉服务器可以删除该会诊了
    public void deleteConsultation(String sessionId, final ResponseCallBack callback) {
        // Both checks return silently. The parameter is sent under the key "consultationId", so
        // the caller must pass the consultation id here.
        if (callback == null || sessionId == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/consultation/deleteConsultation";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("consultationId", sessionId);
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onDeleteResponse(callback, response);
        }, (error) -> {
            LogUtils.handleVolleyErrorFor(ConsultationService.class, error);
            callback.failCallBack(error.getMessage());
        }, extendParams);
    }

    /**
     * Sends a GET with the id as the final path segment. callback is not null-checked, and both
     * the success and error paths call it.
     */
    public void fetchGroup(String consultationId, final ResponseCallBack callback) {
        String url = ServerUrls.getAppUrl() + "/consultation/getGroup/" + consultationId;
        VolleyRequestManager.instance().getJson(url, (JSONObject response) -> {
            onGroupResponse(callback, response);
        }, (error) -> {
            LogUtils.handleVolleyError(error);
            callback.failCallBack(error.getMessage());
        });
    }

    /**
     * Returns without sending when callback or consultation is null. loginId must be non-null,
     * because equals is called on it below.
     */
    public void signConsultation(String loginId, String signTime, Consultation consultation, final ResultCallback callback) {
        if (callback == null || consultation == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/consultation/signed";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("userId", loginId);
        extendParams.put("consultationId", consultation.getConsultationId());

        // Marks whether the signer created the consultation. For example, a loginId of "u1" on a
        // consultation whose userId is "u1" sends "1", and any other user sends "0".
        if (loginId.equals(consultation.getUserId())) {
            extendParams.put("isCreated", "1");
        } else {
            extendParams.put("isCreated", "0");
        }
        extendParams.put("signTime", signTime);

        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onSignResponse(callback, response);
        }, (error) -> {
            LogUtils.handleVolleyError(error);
            callback.onFailure();
        }, extendParams);
    }

    /**
     * Failure reaches the caller as onFailure with no detail; the server's code and message go to
     * the log.
     */
    private void onSignResponse(ResultCallback responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.onSuccess();
        } else {
            responseCallBack.onFailure();
            LogUtils.logMessage("签到失败 " + "code" + responseMessage.getCode() + " message" + responseMessage.getMessage());
        }
    }

    /**
     * Sends the full editable state of the consultation, including the members list, in one
     * request. userId comes from the session, and consultationCenterBelongs is sent under the key
     * "consultationBelongs".
     */
    public void modifyConsultation(Consultation consultation, ResultCallback callback) {
        if (callback == null || consultation == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/consultation/modifyConsultation";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("consultationId", consultation.getConsultationId());
        extendParams.put("title", consultation.getTitle());
        extendParams.put("consultationType", consultation.getConsultationType());
        extendParams.put("appointmentTime", consultation.getAppointmentTime());
        extendParams.put("purpose", consultation.getPurpose());
        extendParams.put("diagnosis", consultation.getDiagnosis());
        extendParams.put("memberCount", consultation.getMemberCount());
        extendParams.put("sessionId", consultation.getSessionId());
        extendParams.put("token", consultation.getToken());
        extendParams.put("state", consultation.getState());
        extendParams.put("members", consultation.getMembers());
        extendParams.put("consultationBelongs", consultation.getConsultationCenterBelongs());
        extendParams.put("ignoreController", consultation.getIgnoreController());
        extendParams.put("userId", UserSession.getUserId());
        extendParams.put("location", consultation.getLocation());
        extendParams.put("consultationEntrance", consultation.getConsultationEntrance());
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            // The callback is copied into the shared field only when the reply arrives,
            // immediately before onModifyResponse reads it. The error path calls the local
            // callback directly.
            modifyCallback = callback;
            onModifyResponse(response);
        }, (error) -> {
            LogUtils.handleVolleyErrorFor(ConsultationService.class, error);
            callback.onFailure();
        }, extendParams);
    }

    /**
     * Type 0 posts the whole gradeList to gradeMember, with the current user's id in the path. Any
     * other type posts only the first element to gradeCreate, so the list must be non-empty there.
     * For example, type 1 with three grades sends only element 0.
     */
    @SuppressWarnings("unchecked")
    public void gradeConsultation(int type, ArrayList<ConUserGrade> gradeList, ResponseCallBack callback) {
        if (type == 0) {
            String url = ServerUrls.getAppUrl() + "/consultation/gradeMember/" + UserSession.getUserId();
            VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
                onGradeMemberResponse(callback, response);
            }, (volleyError) -> {
                LogUtils.handleVolleyErrorFor(ConsultationService.class, volleyError);
                callback.failCallBack(volleyError.getMessage());
            }, gradeList);
        } else {
            String url = ServerUrls.getAppUrl() + "/consultation/gradeCreate";
            VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
                onGradeCreateResponse(callback, response);
            }, (volleyError) -> {
                LogUtils.handleVolleyErrorFor(ConsultationService.class, volleyError);
                callback.failCallBack(volleyError.getMessage());
            }, gradeList.get(0));
        }
    }

    /**
     * A static variant that handles the reply inline with the same rules as onAddMemberResponse,
     * so it can be called without the instance. On success the caller receives the message text.
     */
    public static void addMembers(String consultationId, List<ConsultationMember> memberList, ResponseCallBack responseCallBack) {
        String url = ServerUrls.getAppUrl() + "/consultation/addConsultationMember";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("consultationId", consultationId);
        extendParams.put("members", memberList);
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            LogUtils.logWithTag(ConsultationService.class, response.toString());
            ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<String>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                responseCallBack.successCallBack(responseMessage.getMessage());
            } else {
                responseCallBack.failCallBack(responseMessage.getMessage());
            }
        }, (volleyError) -> {
            LogUtils.handleVolleyErrorFor(ConsultationService.class, volleyError);
            responseCallBack.failCallBack(volleyError.getMessage());
        }, extendParams);
    }

    /**
     * Shared by addMemberList. Success and failure both report the server's message text rather
     * than any data.
     */
    private void onAddMemberResponse(ResponseCallBack responseCallBack, JSONObject response) {
        LogUtils.logWithTag(ConsultationService.class, response.toString());
        ResponseMessage<String> responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<String>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            responseCallBack.successCallBack(responseMessage.getMessage());
        } else {
            responseCallBack.failCallBack(responseMessage.getMessage());
        }
    }

    /**
     * Builds the same endpoint and body as addMembers but routes the reply through
     * onAddMemberResponse on the instance.
     */
    public void addMemberList(Boolean vedioVoice, String consultationId, ArrayList<ConsultationMember> memberList, ResponseCallBack responseCallBack) {
        String url = ServerUrls.getAppUrl() + "/consultation/addConsultationMember";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("consultationId", consultationId);
        extendParams.put("members", memberList);
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onAddMemberResponse(responseCallBack, response);
        }, (volleyError) -> {
            LogUtils.handleVolleyErrorFor(ConsultationService.class, volleyError);
            responseCallBack.failCallBack(volleyError.getMessage());
        }, extendParams);
    }

    /**
     * Sends the removed members' user ids as a list under "userIds". A network error is only
     * logged, and deleteCallback is not called on that path.
     */
    public static void deleteMembers(String consultationId, List<String> removedMembers, ResponseCallBack deleteCallback) {
        String url = ServerUrls.getAppUrl() + "/consultation/deleteConsultationMember";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("consultationId", consultationId);
        extendParams.put("userIds", removedMembers);
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            LogUtils.logWithTag(ConsultationService.class, response.toString());
            ResponseMessage responseMessage = JsonUtils.parseResponseMessage(response, new TypeToken<ResponseMessage<String>>() {
            }.getType());
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                deleteCallback.successCallBack(responseMessage.getMessage());
            } else {
                deleteCallback.failCallBack(responseMessage.getMessage());
            }
        }, (volleyError) -> {
            LogUtils.handleVolleyErrorFor(ConsultationService.class, volleyError);
        }, extendParams);
    }

    /**
     * Asks the server to assign a short number for the consultation. onShortNumberResponse returns
     * a ShortNumBean, or a failure when none could be read.
     */
    public void saveShortNumber(String consultationId, final ResponseCallBack callback) {
        String url = ServerUrls.getAppUrl() + "/consultation/saveShortNumber";
        HashMap<String, Object> extendParams = new HashMap<>();
        extendParams.put("consultationId", consultationId);
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onShortNumberResponse(callback, response);
        }, (volleyError) -> {
            LogUtils.handleVolleyErrorFor(ConsultationService.class, volleyError);
            callback.failCallBack(volleyError.getMessage());
        }, extendParams);
    }

    /**
     * Returns before sending when callback is null. The id goes in the URL path.
     */
    public void fetchConsultationInfo(String consultationId, final ResponseCallBack callback) {
        if (callback == null) {
            return;
        }
        String url = ServerUrls.getAppUrl() + "/consultation/getConsultationInfo/" + consultationId;
        VolleyRequestManager.instance().getJson(url, (JSONObject response) -> {
            onConsultationInfoResponse(callback, response);
        }, (error) -> {
            // Dismisses dialogs here as well, so a loading dialog closes on a network error just
            // as it does in onConsultationInfoResponse.
            DialogUtil.dismissAll();
            LogUtils.handleVolleyErrorFor(ConsultationService.class, error);
            callback.failCallBack(error.getMessage());
        });
    }

    /**
     * type picks the endpoint: 0 lists the user's created or invited consultations, 1 lists one
     * patient's history and includes patientId, and 2 lists the user's own consultations.
     * patientId is ignored unless type is 1, and createOrInvited is read only when type is 0. Any
     * other type leaves url empty.
     */
    public void fetchConsultations(int type, final String userId, int currentPage, int size, int createOrInvited, String patientId, final ResponseCallBack callBack) {
        String url = "";
        if (type == 0) {
            String condition = "";
            // A createOrInvited value other than 0 or 1 leaves an empty segment. For example, type
            // 0, userId "u1", createOrInvited 1, page 2 and size 10 produce
            // /consultation/getConsultation/u1/invited/2/10.
            if (createOrInvited == 0) {
                condition = "create";
            } else if (createOrInvited == 1) {
                condition = "invited";
            }
            url = ServerUrls.getAppUrl() + "/consultation/getConsultation/" + userId + "/" + condition + "/"
                    + currentPage + "/" + size;
        } else if (type == 1) {
            //查找病人历史会诊
            url = ServerUrls.getAppUrl() + "/consultation/getPatientConsultation/"
                    + userId + "/" + patientId + "/" + currentPage + "/" + size;
        } else if (type == 2) {
            //查询我的会诊
            url = ServerUrls.getAppUrl() + "/consultation/getMedicalConsultation/"
                    + userId + "/" + currentPage + "/" + size;
        }
        VolleyRequestManager.instance().getJson(url, (JSONObject response) -> {
            onConsultationListResponse(callBack, response);
        }, (error) -> {
            // The caller gets the error message first; logging follows.
            callBack.failCallBack(error.getMessage());
            LogUtils.handleVolleyErrorFor(ConsultationService.class, error);
        });
    }

    /**
     * Shortcut for type 2; the createOrInvited and patientId arguments passed here are not read on
     * that path.
     */
    public void fetchMedicalConsultations(final String userId, int currentPage, int size, final ResponseCallBack callBack) {
        fetchConsultations(2, userId, currentPage, size, 0, "", callBack);
    }

    /**
     * Shortcut for type 1. The 0 passed for createOrInvited is not read on that path.
     */
    public void fetchPatientConsultations(final String userId, String patientId, int currentPage, int size, final ResponseCallBack callBack) {
        fetchConsultations(1, userId, currentPage, size, 0, patientId, callBack);
    }

    /**
     * Returns after logging when consultation is null, without calling callBack. The request goes
     * to a separate payment host rather than ServerUrls.getAppUrl().
     */
    public void createPayQrCode(Consultation consultation, ResponseCallBack callBack) {
        if (consultation == null) {
            LogUtils.logMessage("会诊信息为空，不能生成支付二维码！");
            return;
        }
        // The price string is sent unchanged as totalFee, and the title serves as both body and
        // orderTitle.
        String price = consultation.getPrice();
        String body = consultation.getTitle();
        String productId = consultation.getConsultationId();
        // The consultation id appears both as productId and at the end of this notification
        // address.
        String notifyUrl = "http://scan.example/order/buySuccess/app.example:8080*v1*consultation*updatePayState*" + consultation.getConsultationId();
        String orderTitle = consultation.getTitle();
        String userId = UserSession.getUserId();
        String mchId = "YOUR_MCH_ID";
        String appId = "YOUR_WECHAT_APP_ID";
        String paySignKey = "YOUR_PAY_SIGN_KEY";
        String url = "http://scan.example/order/unifiedorderByScan";
        HashMap<String, Object> params = new HashMap<>();
        params.put("totalFee", price);
        params.put("body", body);
        params.put("productId", productId);
        params.put("mchId", mchId);
        params.put("appId", appId);
        params.put("notifyUrl", notifyUrl);
        params.put("paySignKey", paySignKey);
        params.put("orderTitle", orderTitle);
        params.put("appName", "示例应用");
        params.put("type", "2");
        params.put("userId", userId);
        // The reply is checked by onPayCodeResponse, which accepts only a non-blank string
        // payload.
        VolleyRequestManager.instance().postJsonWithBody(url, (JSONObject response) -> {
            onPayCodeResponse(callBack, response);
        }, (error) -> {
            // A network error is only logged, and callBack is not called on this path.
            LogUtils.handleVolleyError(error);
        }, params);
    }

}
