/*
 * Wraps the consultation web service: listing, creating, modifying, signing in to, deleting,
 * accepting and grading consultations, plus short numbers, member lists, group lists and payment.
 * Most methods build a URL from GlobalParams.getLastVersionUrl() and a path, may add a parameter
 * map, and send it through VolleyHelper.getRequestByPOST. The JSON reply is parsed into a
 * ResponseMessage through JsonUtil. Each reply handler counts a call as successful only when the
 * code is OK and the message is success, and then reports to a callback passed by the caller. The
 * one exception is the three-argument createConsultation, which stores its callback in a field
 * that its listeners read. Creation for one organization first looks up the user's role, and the
 * payment QR request goes to a separate payment host instead of the versioned base URL.
 */
package com.elviro.annetconsultation.engine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConsultationEngine {
    /**
     * Created eagerly when the class loads, so getInstance never returns null. Together with the
     * private constructor, this means every caller shares this one engine and its fields.
     */
    static ConsultationEngine instance = new ConsultationEngine();
    private final ArrayList<Consultation> mConsultationList = new ArrayList<>();
    /**
     * Set by the three-argument createConsultation just before its request is sent. That request's
     * response and error listeners report through this field, not through the method parameter, so
     * the field holds the callback of the most recent creation call.
     */
    private CreateConsultationCallBack createConsultationCallBack;
    /**
     * 当前的会诊
     */
    private Consultation mConsultation;
    private GetConsultationInfoCallBack getConsultationInfoCallBack;

    public interface GetConsultationInfoCallBack {
        void getConsultationInfoSuccess(Consultation consultation);

        void getConsultationInfoFail(String errInfo);
    }

    /**
     * Reports the outcome of createConsultation. On success the Consultation carries only the
     * server-assigned id and the diagnosis text that was sent, not the full record.
     */
    public interface CreateConsultationCallBack {
        void createConsultationSuccess(Consultation consultation);

        void createConsultationFail(String errInfo);
    }

    /**
     * Shared by modifyConsultation and signed. Neither method passes a reason to the fail
     * callback, so the caller only learns that the request did not succeed.
     */
    public interface ModifyConsultationCallBack {
        void modifyConsultationSuccess();

        void modifyConsultationFail();
    }

    private ConsultationEngine() {
    }

    public static ConsultationEngine getInstance() {
        return instance;
    }

    /**
     * 获取患者会诊
     *
     * @param patientSno           患者唯一编码
     * @param patientHospitalCode  患者所在医院编码
     * @param page
     * @param count
     * @param responseCallBack
     */
    public void getPatientConsultationList(String patientSno, String patientHospitalCode, int page, int count, ResponseCallBack responseCallBack) {
        // Delegates with listType 1, which selects the patient path built from patientSno and
        // patientHospitalCode. The type argument 0 is passed, but only listType 0 reads it.
        getConsultationList(1, patientSno, page, count, 0, patientHospitalCode, responseCallBack);
    }

    /**
     * 为您服务-患者病种会诊列表
     *
     * @param customRecord
     * @param page
     * @param count
     * @param responseCallBack
     */
    public void getCustomRecordConsultationList(String customRecord, int page, int count, ResponseCallBack responseCallBack) {
        // listType 2 selects the medical consultation path keyed by customRecord. The hospital
        // code is passed empty because only listType 1 puts it into the URL.
        getConsultationList(2, customRecord, page, count, 0, "", responseCallBack);
    }

    /**
     * 获取会诊列表数据
     *
     * @param listType          0:普通列表;1:病人列表;2:病种会诊
     * @param id                用户id/患者唯一标识符/病种标识
     * @param page
     * @param count
     * @param type              0:发起的会诊 1:加入的会诊列表
     * @param callback
     */
    public void getConsultationList(int listType, String id, int page, int count, int type, String patientHospitalCode,final ResponseCallBack callback) {
        // Page and count become path segments in all three branches, so paging travels in the URL
        // rather than in a request body.
        String url = "";
        // Example: listType 0 with type 1, id u1, page 2 and count 10 gives a URL ending in
        // /consultation/getConsultation/u1/invited/2/10. Type 0 puts create in that segment
        // instead.
        if(listType == 0) {
            String models = "";
            if (type == 0) {
                models = "create";
            } else if (type == 1) {
                models = "invited";
            }
            url = GlobalParams.getLastVersionUrl() + "/consultation/getConsultation/" + id + "/" + models + "/" + page + "/" + count;
        }else if(listType == 1){
             url = GlobalParams.getLastVersionUrl() + "/consultation/getPatientConsultation/" + id + "/" + patientHospitalCode + "/" + page + "/" + count;
        }else if(listType == 2){
            url = GlobalParams.getLastVersionUrl() + "/consultation/getMedicalConsultation/" + id + "/" + page + "/" + count;
        }

        // No parameter object is passed here, so the request carries only what is in the URL.
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                // The anonymous TypeToken subclass keeps the generic List<Consultation> type at
                // runtime, so the data field is deserialized into typed Consultation objects
                // rather than raw maps.
                Type jsonType = new TypeToken<ResponseMessage<List<Consultation>>>() {
                }.getType();
                ResponseMessage<List<Consultation>> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                // Success needs both code OK and message success. Any other pair, including an OK
                // code with a different message, goes to failCallBack with the server message.
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    List<Consultation> list = responseMessage.getData();
                    // The list is forwarded to the caller as received; this engine does not keep
                    // it.
                    callback.successCallBack(list);
                } else {
                    callback.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here. The Volley error message is forwarded as
                // is and may be null, since it comes from Throwable.getMessage.
                callback.failCallBack(error.getMessage());
                LogUtil.info(ConsultationEngine.class, error);
            }
        });
    }

    /**
     * 创建会诊（单名医、病例会诊）
     *
     * @param selHospital
     * @param callBack
     */
    public void createConsultation(final NewHospitalBean selHospital, final CreateConsultationCallBack callBack) {
        // 该机构只允许主治医师及以上级别发起会诊，需先查询用户角色
        if (selHospital.getOrgCode().equals("12320583467170249F")) {
            // Only for the single organization code tested above is the current user's base info
            // fetched first, and creation then continues from inside this callback. Every other
            // organization goes straight to the three-argument overload.
            CdsJsonData.GetUserBaseInfo(CacheUser.getUserId(), new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                    // The success payload is cast to String, so GetUserBaseInfo must deliver raw
                    // JSON text. An empty string is treated the same as a failed lookup: the
                    // dialog is closed and a retry toast is shown.
                    String userInfo = (String) object;
                    if (StringUtil.StringisEmpty(userInfo)) {
                        CommandTools.closeProgressDialog();
                        ToastUtil.showMessage("获取会诊成员信息失败，请重试。");
                        return;
                    }
                    // Only the first parsed account is examined. A null or empty list aborts with
                    // the same retry message.
                    List<DataAccountBaseInfoBean> dataAccountBaseInfoBeans = JsonUtil.getDataAccountBaseInfos(userInfo);
                    if (dataAccountBaseInfoBeans == null || dataAccountBaseInfoBeans.size() == 0) {
                        CommandTools.closeProgressDialog();
                        ToastUtil.showMessage("获取会诊成员信息失败，请重试。");
                        return;
                    }
                    String role = dataAccountBaseInfoBeans.get(0).getRole();
                    // Roles 1, 2 and 3 may create. For example, a role of 4, or a null role, takes
                    // the else branch: the dialog is closed, the attending-or-above toast is
                    // shown, and callBack is never called.
                    if ("1".equals(role) || "2".equals(role) || "3".equals(role)) {
                        createConsultation(selHospital, callBack, null);
                    } else {
                        CommandTools.closeProgressDialog();
                        ToastUtil.showMessage("主治医师及或以上级别可发起会诊");
                    }
                }

                @Override
                public void failCallBack(String errInfo) {
                    // On lookup failure the progress dialog is closed and a toast is shown, but
                    // callBack is not invoked, so the caller gets no answer on this path.
                    CommandTools.closeProgressDialog();
                    ToastUtil.showMessage("获取会诊成员信息失败，请重试。");
                }
            });
        } else {
            // Organizations other than the checked code skip the role query and create at once.
            createConsultation(selHospital, callBack, null);
        }
    }

    /**
     * The third argument is not read. It only separates this overload, which sends the request
     * directly, from the two-argument one that may run a role check first.
     */
    public void createConsultation(NewHospitalBean selHospital, CreateConsultationCallBack callBack, Object o) {
        // A null callback or hospital returns silently, before the field is set and without
        // closing any progress dialog.
        if (callBack == null || selHospital == null)
            return;

        LogUtil.info("创建会诊：" + selHospital.toString());
        // Stored so the listeners below can report through it; see the field.
        createConsultationCallBack = callBack;

        String url = GlobalParams.getLastVersionUrl() + "/consultation/createConsultation";

        // Requester fields come from the hospital's user data account. patientHospital and
        // patientHospitalCode reuse the same organization name and code as orgName and orgCode.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", selHospital.getUserDataAccount().getUserId());
        mHashMap.put("name", selHospital.getUserDataAccount().getName());
        mHashMap.put("orgCode", selHospital.getOrgCode());
        mHashMap.put("orgName", selHospital.getOrgName());
        mHashMap.put("departmentNo", selHospital.getUserDataAccount().getDepCode());
        mHashMap.put("departmentName", selHospital.getUserDataAccount().getDeptName());
        // The server's role field is filled from getOffice, not from the role string that the
        // lookup above checks.
        mHashMap.put("role", selHospital.getUserDataAccount().getOffice());
        mHashMap.put("phone", CacheUser.getPhone());
        mHashMap.put("patientHospital", selHospital.getOrgName());
        mHashMap.put("patientHospitalCode", selHospital.getOrgCode());//申请医院编码
        // The patient fields below are all read from getFocusPatient, so the hospital bean must
        // carry a focused patient.
        mHashMap.put("patientDepartmentCode", selHospital.getFocusPatient().getDeptNo());//申请科室编码

        mHashMap.put("patientDepartment", selHospital.getFocusPatient().getDeptName());//申请科室名称
        mHashMap.put("patientName", selHospital.getFocusPatient().getPatientName());
        mHashMap.put("patientGender", selHospital.getFocusPatient().getGender());
        mHashMap.put("patientAge", selHospital.getFocusPatient().getAge());
        mHashMap.put("patientBedNo", selHospital.getFocusPatient().getBedNo());
        mHashMap.put("patientSno", selHospital.getFocusPatient().getPatientSno());
        //patientNo非必传
        mHashMap.put("patientNo", selHospital.getFocusPatient().getPatientNo());
        //默认传10,1-住院，2-门诊
        mHashMap.put("patientSnoType", selHospital.getFocusPatient().getTreatType());

        // 诊断内容最多取前1500个字符
        String diagnosis = selHospital.getFocusPatient().getFirstCourse();
        // Example: a 2000-character first course is cut to its first 1500 characters. A text of
        // 1500 characters or fewer is sent unchanged.
        if (diagnosis.length() > 1500) {
            diagnosis = diagnosis.substring(0, 1500);
        }
        // A final copy is needed so the anonymous listener can capture the truncated text and put
        // it into the returned Consultation.
        final String finalDiagnosis = diagnosis;
        mHashMap.put("diagnosis", diagnosis);
        mHashMap.put("title", selHospital.getFocusPatient().getPatientName() + "的会诊");
        // The same fixed values (type 1, empty appointment time and purpose, state 0) are sent by
        // createConsultationByRecord. modifyConsultation is the call that sends new values for
        // these fields.
        mHashMap.put("consultationType", "1");
        mHashMap.put("appointmentTime", "");
        mHashMap.put("purpose", "");
        mHashMap.put("state", "0"); //0未开始;1进行中;2已结束;-1已删除(创建成功默认为0)
        LogUtil.info("创建的会诊的信息：" + mHashMap.toString());
        // Both listeners close the progress dialog first, so the dialog is dismissed whatever the
        // outcome.
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommandTools.closeProgressDialog();
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                // Parsed as ResponseMessage<Object> only to read the code and message. The new id
                // is then read straight from the raw JSONObject.
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    // optJSONObject returns null when data is missing or not an object. optString
                    // returns an empty string when consultationId is absent. Both cases report
                    // failure with an empty message.
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        createConsultationCallBack.createConsultationFail("");
                        return;
                    }

                    String consultationId = data.optString("consultationId");
                    if (StringUtil.StringisEmpty(consultationId)) {
                        createConsultationCallBack.createConsultationFail("");
                        return;
                    }

                    // The Consultation handed back holds only the new id and the diagnosis as
                    // sent. Fields such as title or state are left unset, so a caller needing them
                    // must fetch the record, for example with getConsultationInfo.
                    Consultation consultation = new Consultation();
                    consultation.setConsultationId(consultationId);
                    consultation.setDiagnosis(finalDiagnosis);
                    createConsultationCallBack.createConsultationSuccess(consultation);

                } else {
                    // A rejected reply sends the server message to the callback and also shows a
                    // creation-failed toast. The network-error path below shows no toast.
                    createConsultationCallBack.createConsultationFail(responseMessage.getMessage());
                    ToastUtil.showMessage("会诊创建失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommandTools.closeProgressDialog();
                LogUtil.info(ConsultationEngine.class, error);
                createConsultationCallBack.createConsultationFail(error.getMessage());
            }
        }, mHashMap);
    }

    /**
     * 根据病历创建会诊
     *
     * @param medicalRecord
     * @param callBack
     */
    public void createConsultationByRecord(final MedicalRecordBean medicalRecord, final ResponseCallBack callBack) {
        // Unlike createConsultation, the requester comes from CacheUser and the hospital code from
        // the record's treating hospital. No role check is made and no progress dialog is closed
        // here.
        if (callBack == null || medicalRecord == null)
            return;

        String url = GlobalParams.getLastVersionUrl() + "/consultation/createConsultation";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", CacheUser.getUserId());
        mHashMap.put("name", CacheUser.getUserName());
        mHashMap.put("orgCode", medicalRecord.getDetail().getTreatHospitalCode());
        mHashMap.put("orgName", CacheUser.getHosName());
        // Department number, role, patient department code and bed number are sent as empty
        // strings, because no value for them is read from the record.
        mHashMap.put("departmentNo", "");
        mHashMap.put("departmentName", CacheUser.getDepName());
        mHashMap.put("role", "");
        mHashMap.put("phone", CacheUser.getPhone());
        mHashMap.put("patientHospital", medicalRecord.getDetail().getTreatHospital());
        mHashMap.put("patientHospitalCode", medicalRecord.getDetail().getTreatHospitalCode());//申请医院编码
        mHashMap.put("patientDepartmentCode", "");//申请科室编码

        mHashMap.put("patientDepartment", medicalRecord.getDetail().getTreatDepart());//申请科室名称
        mHashMap.put("patientName", medicalRecord.getPatientName());
        mHashMap.put("patientGender", medicalRecord.getPatientGender());

        mHashMap.put("patientAge", medicalRecord.getPatientAge());
        mHashMap.put("patientBedNo", "");
        // The record's medical id fills patientSno, and the sno type is fixed rather than read
        // from the record.
        mHashMap.put("patientSno", medicalRecord.getMedicalId());
        //默认传10,1-住院，2-门诊
        mHashMap.put("patientSnoType", "10");

        // The diagnosis is sent whole; unlike the hospital path, there is no 1500-character cut.
        mHashMap.put("diagnosis", medicalRecord.getDetail().getDiagnosis());
        mHashMap.put("title", medicalRecord.getPatientName() + "的会诊");
        mHashMap.put("consultationType", "1");
        mHashMap.put("appointmentTime", "");
        mHashMap.put("purpose", "");
        mHashMap.put("state", "0"); //0未开始;1进行中;2已结束;-1已删除(创建成功默认为0)
        LogUtil.info("创建的会诊的信息：" + mHashMap.toString());
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        // This method reports through the caller's ResponseCallBack directly and
                        // sets no field. Every failure here, including a rejected reply, passes an
                        // empty string.
                        callBack.failCallBack("");
                        return;
                    }

                    String consultationId = data.optString("consultationId");
                    if (StringUtil.StringisEmpty(consultationId)) {
                        callBack.failCallBack("");
                        return;
                    }

                    Consultation consultation = new Consultation();
                    consultation.setConsultationId(consultationId);
                    consultation.setDiagnosis(medicalRecord.getDetail().getDiagnosis());
                    // The Consultation again carries only the id and the record's diagnosis.
                    callBack.successCallBack(consultation);

                } else {
                    callBack.failCallBack("");
                    ToastUtil.showMessage("会诊创建失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failCallBack(error.getMessage());
                LogUtil.info(ConsultationEngine.class, error);
            }
        }, mHashMap);
    }

    /**
     * Sends the full editable state of a consultation. A null getter result is still put into the
     * HashMap, which accepts null values, and how such entries are encoded is left to
     * VolleyHelper.
     */
    public void modifyConsultation(Consultation modifyConsultation, ModifyConsultationCallBack callBack) {
        if (callBack == null || modifyConsultation == null)
            return;
        String url = GlobalParams.getLastVersionUrl() + "/consultation/modifyConsultation";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("consultationId", modifyConsultation.getConsultationId());
        mHashMap.put("title", modifyConsultation.getTitle());
        mHashMap.put("consultationType", modifyConsultation.getConsultationType());
        mHashMap.put("appointmentTime", modifyConsultation.getAppointmentTime());
        mHashMap.put("purpose", modifyConsultation.getPurpose());
        mHashMap.put("diagnosis", modifyConsultation.getDiagnosis());
        mHashMap.put("memberCount", modifyConsultation.getMemberCount());
        mHashMap.put("sessionId", modifyConsultation.getSessionId());
        // The getToken value is sent under the token key.
        mHashMap.put("token", modifyConsultation.getToken());//多方音视频会议房间号
        mHashMap.put("state", modifyConsultation.getState());//0未开始;1进行中;2已结束;-1已删除(创建成功默认为0)
        // members is put as the object getMembers returns; turning it into request text is left to
        // VolleyHelper.
        mHashMap.put("members", modifyConsultation.getMembers());
        mHashMap.put("consultationBelongs", modifyConsultation.getConsultationCenterBelongs()); //会诊所属中心编号

        mHashMap.put("ignoreController", modifyConsultation.getIgnoreController());
        // userId is the cached logged-in user, not the consultation's creator.
        mHashMap.put("userId", CacheUser.getUserId());
        mHashMap.put("location", modifyConsultation.getLocation());//会诊地点
        mHashMap.put("consultationEntrance", modifyConsultation.getConsultationEntrance());//程序标识

        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    // A success toast is shown before the callback on every successful
                    // modification.
                    ToastUtil.showMessage("会诊创建成功");
                    callBack.modifyConsultationSuccess();
                } else {
                    // A rejected reply and a network error (below) both end in
                    // modifyConsultationFail with no message.
                    callBack.modifyConsultationFail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(ConsultationEngine.class, error);
                callBack.modifyConsultationFail();
            }
        }, mHashMap);
    }

    /**
     * 签到相关接口函数
     *
     * @param userId             签到用户id
     * @param timeStr            签到时间
     * @param modifyConsultation 会诊
     * @param callBack           签到回调
     */
    public void signed(String userId, String timeStr, Consultation modifyConsultation, final ModifyConsultationCallBack callBack) {
        // A null callback or consultation returns silently. userId must not be null, since equals
        // is called on it below.
        if (callBack == null || modifyConsultation == null)
            return;
        String url = GlobalParams.getLastVersionUrl() + "/consultation/signed";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", userId);
        mHashMap.put("consultationId", modifyConsultation.getConsultationId());
        // isCreated is 1 when the signing user is the consultation's creator, else 0. For example,
        // userId u1 on a consultation whose getUserId is u1 sends 1, and u2 sends 0.
        if (userId.equals(modifyConsultation.getUserId()))
            mHashMap.put("isCreated", "1");
        else
            mHashMap.put("isCreated", "0");
        // timeStr is sent as given; this method does not check its format.
        mHashMap.put("signTime", timeStr);

        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    callBack.modifyConsultationSuccess();
                } else {
                    // The fail callback carries no reason, so the code and message are logged here
                    // for diagnosis.
                    callBack.modifyConsultationFail();
                    LogUtil.info("签到失败 code" + responseMessage.getCode() + " message" + responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
                callBack.modifyConsultationFail();
            }
        }, mHashMap);
    }

    /**
     * 删除会诊接口函数
     *
     * @param consultationId
     * @param callBack
     */
    public void deleteConsultation(String consultationId, final ResponseCallBack callBack) {
        // Only the id is sent. A success reports an empty string, so a caller has no server result
        // to read and must update its own list.
        if (callBack == null || consultationId == null)
            return;
        String url = GlobalParams.getLastVersionUrl() + "/consultation/deleteConsultation";

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("consultationId", consultationId);

        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    callBack.successCallBack("");
                } else {
                    // A rejected reply forwards the server message, unlike acceptConsultation,
                    // which drops it.
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(ConsultationEngine.class, error);
                callBack.failCallBack(error.getMessage());
            }
        }, mHashMap);
    }

    /**
     * 接受/拒绝会诊的接口函数
     *
     * @param conId
     * @param userId
     * @param isAccept     1:接受，0：拒绝
     * @param refuseReason 拒绝的理由,接受为""
     */
    public void acceptConsultation(String conId, String userId, String isAccept, String refuseReason, final ResponseCallBack callBack) {
        // Only a null callback stops the call; conId and userId are sent even if null.
        if (callBack == null)
            return;
        String url = GlobalParams.getLastVersionUrl() + "/consultation/isAccept";

        HashMap<String, Object> mHashMap = new HashMap<>();
        // This endpoint names the id conId, not consultationId as the other calls here do.
        mHashMap.put("conId", conId);
        mHashMap.put("userId", userId);
        mHashMap.put("isAccept", isAccept);
        // refuseReason is sent for both accept and refuse, so an accepting caller passes an empty
        // string.
        mHashMap.put("refuseReason", refuseReason);

        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    callBack.successCallBack("");
                } else {
                    // Every failure path passes an empty string, so the code and message survive
                    // only in the log.
                    callBack.failCallBack("");
                    LogUtil.info("接受拒绝会诊失败 code" + responseMessage.getCode() + " message" + responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
                callBack.failCallBack("");
            }
        }, mHashMap);
    }

    /**
     * 获取会诊信息(包括分享简介)
     *
     * @param conId    会诊id
     * @param callBack 返回对象
     */
    public void getConsultationInfo(String conId, final ResponseCallBack callBack) {
        // Only a null callback stops the call; a null conId would be appended to the path as text.
        if (callBack == null)
            return;
        // The id is part of the path and no body is sent.
        String url = GlobalParams.getLastVersionUrl() + "/consultation/getConsultationInfo/" + conId;
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is closed on both the success and the error path.
                CommandTools.closeProgressDialog();
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                }.getType();
                ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {

                    // data is read back as raw JSON text so it can be parsed twice. Gson first
                    // fills a Consultation, then JsonUtil.getConsultation receives the same text
                    // and that object, and its return value is what the caller gets.
                    String data = response.optString("data");

                    Consultation consultation = new Gson().fromJson(data, new TypeToken<Consultation>() {
                    }.getType());
                    consultation = JsonUtil.getConsultation(data, consultation);
                    // The object is logged before being handed on.
                    LogUtil.info(consultation.toString());
                    callBack.successCallBack(consultation);
                } else {
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommandTools.closeProgressDialog();
                LogUtil.info(ConsultationEngine.class, error);
                callBack.failCallBack(error.getMessage());
            }
        });
    }

    /**
     * 获取微信收款的二维码
     *
     * @param consultation
     * @param callBack
     */
    public void getPayQRInfo(Consultation consultation, final ResponseCallBack callBack) {
        // A null consultation is logged and the method returns without invoking callBack, so a
        // waiting caller gets no answer.
        if (consultation == null) {
            LogUtil.info("会诊信息为空，不能生成支付二维码！");
            return;
        }
        // This request goes to a separate payment host, not to GlobalParams.getLastVersionUrl.
        String url = "http://pay.example/order/unifiedorderByScan";

        // 请求参数
        String totalFee = consultation.getPrice();
        // Both the description and the order title use the consultation title, and the product id
        // is the consultation id.
        String body = consultation.getTitle();
        String productId = consultation.getConsultationId();
        String mchId = "YOUR_MCH_ID";
        String appId = "YOUR_WX_APP_ID";
        // The notify URL ends with the consultation id, so each consultation has its own payment
        // callback address.
        String notifyUrl = "http://pay.example/order/buySuccess/app.example:8080*v1*consultation*updatePayState*" + consultation.getConsultationId();
        String paySignKey = "YOUR_PAY_SIGN_KEY";
        String orderTitle = consultation.getTitle();
        String appName = "会诊助手";

        // 支付回调地址的类型参数
        String type = "2";

        // The payer is recorded as the cached current user.
        String userId = CacheUser.getUserId();

        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("totalFee", totalFee);
        mHashMap.put("body", body);//商品描述
        mHashMap.put("productId", productId);//商品id
        mHashMap.put("mchId", mchId);//商户号
        mHashMap.put("appId", appId);//公众账号
        mHashMap.put("notifyUrl", notifyUrl);//支付回调地址
        mHashMap.put("paySignKey", paySignKey);//商户秘钥
        mHashMap.put("orderTitle", orderTitle);
        mHashMap.put("appName", appName);
        mHashMap.put("type", type);
        mHashMap.put("userId", userId);

        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                // Data is typed as String because the QR content is returned as text.
                Type jsonType = new TypeToken<ResponseMessage<String>>() {
                }.getType();
                ResponseMessage<String> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                // "OK".equals is used, so a missing code counts as failure instead of throwing.
                if ("OK".equals(responseMessage.getCode())
                        && "success".equals(responseMessage.getMessage())) {
                    Object data = responseMessage.getData();
                    // A success reply still fails with a fixed error text when data is not a
                    // non-empty String, for example null or empty. Otherwise the string is passed
                    // on as the QR payload.
                    if (!(data instanceof String) || StringUtil.StringisEmpty((String) data)) {
                        callBack.failCallBack("获取付款码失败");
                    } else {
                        callBack.successCallBack(data);
                    }
                } else {
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
                callBack.failCallBack(error.getMessage());
            }
        }, mHashMap);
    }

    /**
     * 获取会诊支付状态的接口函数
     *
     * @param consultationId
     * @param callBack
     */
    public void getPayStateByConId(String consultationId, final ResponseCallBack callBack) {
        // No null checks are done here; consultationId is appended to the path and no body is
        // sent.
        String url = GlobalParams.getLastVersionUrl() + "/consultation/payState/" + consultationId;
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<Consultation>>() {
                }.getType();
                ResponseMessage<Consultation> responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                if ("OK".equals(responseMessage.getCode())
                        && "success".equals(responseMessage.getMessage())) {
                    // Gson fills only the fields present in the data object, so the returned
                    // Consultation carries whatever payment fields the server sends and leaves the
                    // others at their defaults.
                    Consultation consultation = responseMessage.getData();

                    callBack.successCallBack(consultation);
                } else {
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
                callBack.failCallBack(error.getMessage());
            }
        });
    }

    /**
     * 获取会诊选人分组列表
     *
     * @param orgCode
     * @param callBack
     */
    public void getConsultationGetGroup(String orgCode, final ResponseCallBack callBack) {
        // The organization code is a path segment, and the reply data is deserialized straight
        // into a list of MdtGroupInfo.
        String url = GlobalParams.getLastVersionUrl() + "/consultation/getGroup/" + orgCode;
        //        创建结果回调对象
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            // 返回结果callBack类
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<List<MdtGroupInfo>>>() {
                }.getType();
                ResponseMessage<List<MdtGroupInfo>> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                //返回成功
                if ("OK".equals(responseMessage.getCode())
                        && "success".equals(responseMessage.getMessage())) {
                    // The typed list is forwarded as received.
                    callBack.successCallBack(responseMessage.getData());
                } else {    //返回失败
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            //返回失败
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(error);
                callBack.failCallBack(error.getMessage());
            }
        });
    }

    /**
     * 创建会诊短号
     *
     * @param consultationId 会诊id
     * @param callBack       回调
     */
    public void saveShortNumber(String consultationId, final ResponseCallBack callBack) {
        //post请求参数: consultationId 会诊id
        String url = GlobalParams.getLastVersionUrl() + "/consultation/saveShortNumber";

        // Only the consultation id is posted; the short number itself is assigned by the server.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("consultationId", consultationId);

        //创建结果回调对象
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            //返回结果的回调类
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<ShortNumBean>>() {
                }.getType();
                // Typed as ShortNumBean so the data field comes back as that bean.
                ResponseMessage<ShortNumBean> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                //返回成功
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    //判断类型并进行强制转换
                    if (responseMessage.getData() instanceof ShortNumBean) {
                        ShortNumBean bean = responseMessage.getData();
                        callBack.successCallBack(bean);
                    } else {
                        // A null data field fails the instanceof test above and lands here with
                        // this fixed message.
                        callBack.failCallBack("responseMessage.getData() instanceof ShortNumBean 对象转换失败！");
                    }
                } else {
                    //返回失败回调
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(ConsultationEngine.class, error);
                callBack.failCallBack(error.getMessage());
            }
        }, mHashMap);
    }

    /**
     * 新增会诊成员
     *
     * @param isAdd
     * @param conid
     * @param updataConsultationMembers
     * @param callBack
     */
    public void updataConsultationMembers(Boolean isAdd, String conid, ArrayList<ConsultationMember> updataConsultationMembers, ResponseCallBack callBack) {
        //请求参数 "consultationId"//会诊Id,"members"//会诊成员json
        String url = GlobalParams.getLastVersionUrl() + "/consultation/addConsultationMember";

        // The member list is put as the ArrayList object; its encoding into the request is left to
        // VolleyHelper.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("consultationId", conid);
        // The list is sent under the members key to the add-member endpoint.
        mHashMap.put("members", updataConsultationMembers);

        //创建结果回调对象
        VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
            //返回结果的回调类
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.info(ConsultationEngine.class, response.toString());
                Type jsonType = new TypeToken<ResponseMessage<String>>() {
                }.getType();
                ResponseMessage<String> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                //返回成功
                if (responseMessage.getCode().equals("OK")
                        && "success".equals(responseMessage.getMessage())) {
                    // Success passes the server message, which on this branch is success, not any
                    // returned data.
                    callBack.successCallBack(responseMessage.getMessage());
                } else {
                    //返回失败回调
                    callBack.failCallBack(responseMessage.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(ConsultationEngine.class, error);
                callBack.failCallBack(error.getMessage());
            }
        }, mHashMap);
    }

    /**
     * 专家评分
     *
     * @param type          type为0时为专家评价；否则为发起人评价
     * @param conUserGrades
     * @param callBack
     */
    public void gradeMember(int type, ArrayList<ConUserGrade> conUserGrades, ResponseCallBack callBack) {
        // Type 0 posts the whole grade list to gradeMember with the current user id in the path.
        // Any other type posts only the first element to gradeCreate.
        String url;
        if (type == 0) {
            // The grader is always the cached current user, taken from the path rather than from
            // the grade entries.
            url = GlobalParams.getLastVersionUrl() + "/consultation/gradeMember/" + CacheUser.getUserId();
            VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
                //返回结果的回调类
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.info(ConsultationEngine.class, response.toString());
                    Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                    }.getType();
                    ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                    //返回成功
                    if (responseMessage.getCode().equals("OK")
                            && "success".equals(responseMessage.getMessage())) {
                        // Both branches report the server message on success and on a rejected
                        // reply.
                        callBack.successCallBack(responseMessage.getMessage());
                    } else {
                        //返回失败回调
                        callBack.failCallBack(responseMessage.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.info(ConsultationEngine.class, error);
                    callBack.failCallBack(error.getMessage());
                }
            }, conUserGrades);
        } else {
            // On this branch the list must hold at least one entry: get(0) is evaluated as an
            // argument, so an empty list throws IndexOutOfBoundsException before any request is
            // sent.
            url = GlobalParams.getLastVersionUrl() + "/consultation/gradeCreate";
            // Only conUserGrades.get(0) is posted here; any further entries in the list are not
            // sent.
            VolleyHelper.getInstance().getRequestByPOST(url, new Response.Listener<JSONObject>() {
                //返回结果的回调类
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.info(ConsultationEngine.class, response.toString());
                    Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                    }.getType();
                    ResponseMessage<Object> responseMessage = JsonUtil.GsonFromJson(response, jsonType);

                    //返回成功
                    if (responseMessage.getCode().equals("OK")
                            && "success".equals(responseMessage.getMessage())) {
                        callBack.successCallBack(responseMessage.getMessage());
                    } else {
                        //返回失败回调
                        callBack.failCallBack(responseMessage.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.info(ConsultationEngine.class, error);
                    callBack.failCallBack(error.getMessage());
                }
            }, conUserGrades.get(0));
        }

    }

    public interface CallBack<T> {
        void success(Object data);

        void fail(String errInfo);
    }
}
