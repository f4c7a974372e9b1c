/*
 * Handles a doctor's link to a hospital data account through two channels: the app server, which
 * records the binding by HTTP POST, and native CDS calls through DcmtkJni, which verify the
 * account token, rate password strength and change the password. Results reach the caller through
 * a ResponseCallBack rather than a return value, except for the phone-binding check and its alias.
 * verifyDataToken does its work on a new thread, so its callbacks fire off the caller's thread,
 * while checkPasswordSafety and modifyUserPassword block the calling thread on the native call.
 * The three methods at the end only forward to earlier ones under other names.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HospitalBindingEngine {

    /**
     * Created eagerly when the class loads and returned by getInstance; the class has no other
     * fields, so calls share no state through it.
     */
    private static final HospitalBindingEngine instance = new HospitalBindingEngine();

    private HospitalBindingEngine() {

    }

    public static HospitalBindingEngine getInstance() {
        return instance;
    }

    /**
     * Server success needs both code "OK" and message "success". Any other pair, e.g. code "OK"
     * with message "fail", goes to failCallBack with the server's message. Success passes null, so
     * callers get no data back from a binding.
     */
    private void onBindResponse(final ResponseCallBack cb, JSONObject result) {
        LogUtils.logMessage("绑定医院后台接口：" + result.toString());

        Type t = new TypeToken<ResponseMessage<Object>>() {
        }.getType();

        ResponseMessage<Object> msg = JsonUtils.fromJson(result, t);

        if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
            cb.successCallBack(null);
        } else {
            cb.failCallBack(msg.getMessage());
        }
    }

    /**
     * Same as bindHospitalWithPhone with an empty phone string, so the phone key is still sent.
     */
    public void bindHospital(NewHospitalBean selectedHospital, DoctorBean doctorBean, String dataAccount, String dataToken, final ResponseCallBack cb) {
        bindHospitalWithPhone(selectedHospital, doctorBean, dataAccount, dataToken, "", cb);
    }

    /**
     * Posts the doctor profile plus the chosen hospital to the server. The reply goes to
     * onBindResponse, and a network error goes to failCallBack with the error's message. The token
     * is sent as its MD5 hex, and the user id comes from UserSession rather than doctorBean. Keys
     * do not mirror the bean getters one to one: deptCode carries getOffice() and office carries
     * getRole().
     */
    public void bindHospitalWithPhone(NewHospitalBean selectedHospital, DoctorBean doctorBean, String dataAccount, String dataToken, String phone, final ResponseCallBack cb) {
        String url = ServerUrls.getAppUrl() + "/users/addDataAccount";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getUserId());
        params.put("orgCode", selectedHospital.getOrgCode());
        params.put("orgName", selectedHospital.getOrgName());
        params.put("dataAccount", dataAccount);
        params.put("dataToken", CommonUtil.md5Hex(dataToken));
        params.put("gender", doctorBean.getGender());
        params.put("name", doctorBean.getName());
        params.put("deptCode", doctorBean.getOffice());
        params.put("deptName", doctorBean.getOfficeName());
        params.put("office", doctorBean.getRole());
        params.put("goodAt", doctorBean.getGoodAt());
        params.put("idNumber", doctorBean.getIdNumber());
        params.put("licenceNo", doctorBean.getLicenceNo());
        params.put("phone", phone);

        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> onBindResponse(cb, response),
                error -> cb.failCallBack(error.getMessage()),
                params);

    }

    public void verifyDataToken(final String dataAccount, final String dataToken, final String cdsIP, final int cdsPort, final Boolean isLocal, final Boolean cdsV1, final Boolean cdsA, final ResponseCallBack cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is the MD5 of account, semicolon, MD5 of token, semicolon. For
                // account doc01 it is md5Hex("doc01;" + md5Hex(token) + ";"). modifyUserPassword
                // builds its signature with the same formula.
                String signature = CommonUtil.md5Hex(dataAccount + ";" + CommonUtil.md5Hex(dataToken) + ";");

                // Current time in milliseconds as a decimal string, passed in the slot after the
                // signature; the session user id follows it separately.
                String userId = "" + System.currentTimeMillis();

                DcmtkJni jni = new DcmtkJni();

                // A one-element array lets the native call hand back its status code beside the
                // JSON string it returns.
                int[] jniRet = new int[1];

                try {
                    long startTime = System.currentTimeMillis();

                    String CDSResultJSON;

                    // cdsA is tested before cdsV1, so when both are true the E variant runs. Only
                    // the E variant receives the session phone as E_AES_Key, and the C variant is
                    // the only one not given the plain dataToken. A null cdsA, or a null cdsV1
                    // when cdsA is false, throws while unboxing inside the try and is reported by
                    // the catch.
                    if (cdsA) {
                        String E_AES_Key = UserSession.getPhone();

                        CDSResultJSON = jni.VerifyDataTokenE(24567, cdsIP, cdsPort, signature, userId,
                                UserSession.getUserId(), dataAccount, dataToken, E_AES_Key, isLocal, jniRet);
                    } else if (cdsV1) {
                        CDSResultJSON = jni.VerifyDataTokenD(24567, cdsIP, cdsPort, signature, userId,
                                UserSession.getUserId(), dataAccount, dataToken, isLocal, jniRet);
                    } else {
                        CDSResultJSON = jni.VerifyDataTokenC(24567, cdsIP, cdsPort, signature, userId,
                                UserSession.getUserId(), dataAccount, isLocal, jniRet);
                    }
                    // The elapsed time covers only the native call, not the parsing that follows.
                    LogUtils.logMessage("调用CDS---- 绑定医院耗时：" + (System.currentTimeMillis() - startTime));

                    // 调用CDS绑定医院成功
                    if (jniRet[0] == 0 && !CommonUtil.isBlank(CDSResultJSON)) {
                        // 解析CDS返回JSON，获取绑定医院后的医生信息
                        DoctorBean doctorBean = JsonParser.parseDoctorBean(CDSResultJSON);
                        // A zero status with non-blank JSON can still fail here when
                        // parseDoctorBean returns null. A zero status with blank JSON falls to the
                        // else branch and gets the message for code 0.
                        if (doctorBean != null) {
                            cb.successCallBack(doctorBean);
                        } else {
                            cb.failCallBack("绑定医院数据解析失败");
                        }
                    } else {
                        // 调用CDS绑定医院失败
                        cb.failCallBack(CommonUtil.getErrorMessage(jniRet[0]));
                    }
                } catch (Exception ex) {
                    // Exceptions from the native call or from parsing become a failure message
                    // carrying the exception text.
                    cb.failCallBack("绑定医院 失败 ex：" + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * 校验密码强度
     *
     * @param password 明文密码
     */
    public void checkPasswordSafety(String password, final ResponseCallBack cb) {
        // The native strength check runs synchronously on the caller's thread, and its rating
        // selects the message.
        DcmtkJni jni = new DcmtkJni();
        int checkRet = jni.CheckPasswordSafetyLevel(password); // 0密码过于简单，不可用

        if (checkRet == 0) {
            cb.failCallBack("密码过于简单，不可用，请修改密码");
        } else if (checkRet == 1) { // 1密码强度弱，可用
            cb.successCallBack("密码弱，但可用");
        } else if (checkRet == 2) { // 2密码强度适中，可用
            cb.successCallBack("密码强度适中，可用");
        } else {
            // Any rating other than 0, 1 or 2, e.g. -1 or 3, is treated as failure.
            cb.failCallBack("校验密码结果未知，请查看具体CDS日志");
        }
    }

    /**
     * 是否需要绑定手机号码
     */
    public Boolean isPhoneBindingRequired(NewHospitalBean hospital) {
        if (hospital == null) {
            return false;
        }

        String bindUserPhone = hospital.getOrganizationConfig().getBindUserPhone();

        // Only the exact string "1" means required; "0", "true" or null return false, as does a
        // null hospital.
        return "1".equals(bindUserPhone);
    }

    /**
     * 修改密码
     *
     * @param password  旧密码（明文）
     * @param dataToken 新密码（明文）
     * @param waitChangeDataToken 为 true 时使用账号中已保存的旧密码
     */
    public void modifyUserPassword(NewHospitalBean hospital, String password, String dataToken, boolean waitChangeDataToken, ResponseCallBack cb) {

        // The request id is the current time in milliseconds as a string.
        String requestID = "" + System.currentTimeMillis();
        // 新密码
        String dataToken_New = CommonUtil.md5Hex(dataToken);
        String dataToken_Old;

        String dataAccount = hospital.getUserDataAccount().getDataAccount();

        String signature;
        // With waitChangeDataToken set, the stored account token is used as the old token as is,
        // without hashing; otherwise the plain old password is hashed first. Both paths feed the
        // same signature formula as verifyDataToken.
        if (waitChangeDataToken) {
            dataToken_Old = hospital.getUserDataAccount().getDataToken();
            signature = CommonUtil.md5Hex(dataAccount + ";" + dataToken_Old + ";");
        } else {
            // 旧密码
            dataToken_Old = CommonUtil.md5Hex(password);
            signature = CommonUtil.md5Hex(dataAccount + ";" + dataToken_Old + ";");
        }

        int iRet = -1;
        // CDS version 2 or above uses the A call, which also sends the session user id, and
        // version 1 uses the older call. Any lower version makes no native call and leaves iRet at
        // -1.
        if (hospital.getOrganizationConfig().getCdsVersion() >= 2) {
            // 调用CDS-JNI接口 修改用户密码A
            DcmtkJni jni = new DcmtkJni();
            iRet = jni.ModifyUserPasswordA(hospital.getOrganizationConfig().getCdsIp(),
                    hospital.getOrganizationConfig().getCdsPort(),
                    signature,
                    requestID,
                    UserSession.getUserId(),
                    dataAccount,
                    dataToken_Old,
                    dataToken_New);
        } else if (hospital.getOrganizationConfig().getCdsVersion() == 1) {
            // 调用CDS-JNI接口 修改用户密码
            DcmtkJni jni = new DcmtkJni();
            iRet = jni.ModifyUserPassword(hospital.getOrganizationConfig().getCdsIp(),
                    hospital.getOrganizationConfig().getCdsPort(),
                    signature,
                    requestID,
                    dataAccount,
                    dataToken_Old,
                    dataToken_New);
        }

        // Only status 0 counts as success; otherwise the numeric code is passed as text, e.g. -1
        // becomes "-1".
        if (iRet == 0) {
            cb.successCallBack(null);
        } else {
            cb.failCallBack(iRet + "");
        }
    }

    // ---- 调用方使用的其他名称 ----

    public void verifyAccount(String dataAccount, String dataToken, String cdsIP, int cdsPort, Boolean isLocal, Boolean cdsV1, Boolean cdsA, ResponseCallBack cb) {
        verifyDataToken(dataAccount, dataToken, cdsIP, cdsPort, isLocal, cdsV1, cdsA, cb);
    }

    public Boolean resolveValidationFlag(NewHospitalBean hospital) {
        return isPhoneBindingRequired(hospital);
    }

    /**
     * Runs only the strength check; modifyUserPassword is what changes the password.
     */
    public void updatePassword(String password, ResponseCallBack cb) {
        checkPasswordSafety(password, cb);
    }
}
