/*
 * Binds a doctor's hospital data account in two stages and manages that account's password. The
 * first stage verifies the account against a CDS server through native calls on a background
 * thread and parses the reply into a DoctorBean. The second stage posts that doctor's details to
 * the backend over HTTP. Results go back through ResponseCallBack: successCallBack with a payload
 * or null, failCallBack with a message. The stored data token is the MD5 of the password, and the
 * password-change method later reuses it as the old password hash.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/**
 * Eagerly created singleton with no fields, so the shared instance holds no state between calls.
 */
public class BandingHospitalEngine {

    /**
     * 单例对象实例
     */
    private final static BandingHospitalEngine instance = new BandingHospitalEngine();

    private BandingHospitalEngine() {
    }

    public static BandingHospitalEngine getInstance() {
        return instance;
    }

    /**
     * 在CDS绑定医院，绑定成功后通过回调返回医生信息
     *
     * @param dataAccount            帐号
     * @param dataPassword           帐号密码
     * @param cdsIp                  CDS ip
     * @param cdsPort                CDS port
     * @param isAdd                  是否可以增加无APP用户
     * @param isThirdPartyValidation 是否第三方校验
     * @param isAddPhone             是否绑定手机号
     * @param callBack               回调
     */
    public void bindHospitalOnCDS(final String dataAccount, final String dataPassword, final String cdsIp,
                                  final int cdsPort, final Boolean isAdd, final Boolean isThirdPartyValidation,
                                  final Boolean isAddPhone, final ResponseCallBack callBack) {
        // The CDS call blocks, so it runs on a new thread, and both callbacks fire on that thread
        // rather than the caller's.
        new Thread(() -> {
            int nTransferUnit = 24567;
            // The token is MD5(account + ";" + MD5(password) + ";"). For account "a" and password
            // "p", that is MD5("a;" + MD5("p") + ";").
            String strToken = StringUtil.getMD5(dataAccount + ";" + StringUtil.getMD5(dataPassword) + ";");
            // The request timestamp is the current epoch time in milliseconds, turned into a
            // decimal string.
            String strTime = System.currentTimeMillis() + "";
            DcmtkJni dcmtkJni = new DcmtkJni();
            // The native methods report their status by writing into errCode[0], so a one-element
            // array serves as the out-parameter.
            int[] errCode = new int[1];
            try {
                long startTime = System.currentTimeMillis();
                String result;
                // Phone binding takes priority over third-party validation, and the plain C
                // variant is the fallback. A null Boolean argument throws when unboxed here and
                // reaches the catch below as a failure.
                if (isAddPhone) {
                    String phoneNum = CacheUser.getPhone();
                    result = dcmtkJni.VerifyDataTokenE(nTransferUnit, cdsIp, cdsPort, strToken, strTime,
                            CacheUser.getUserId(), dataAccount, dataPassword, phoneNum, isAdd, errCode);
                } else if (isThirdPartyValidation) {
                    result = dcmtkJni.VerifyDataTokenD(nTransferUnit, cdsIp, cdsPort, strToken, strTime,
                            CacheUser.getUserId(), dataAccount, dataPassword, isAdd, errCode);
                } else {
                    result = dcmtkJni.VerifyDataTokenC(nTransferUnit, cdsIp, cdsPort, strToken, strTime,
                            CacheUser.getUserId(), dataAccount, isAdd, errCode);
                }
                LogUtil.info("调用CDS---- 绑定医院耗时：" + (System.currentTimeMillis() - startTime));
                //绑定成功
                if (errCode[0] == 0 && !StringUtil.StringisEmpty(result)) {
                    //获取需要的信息
                    DoctorBean doctorBean = XmlUtil.parseDoctorBean(result);
                    // A successful native status with a non-empty reply can still fail if XmlUtil
                    // cannot build a DoctorBean from the XML.
                    if (doctorBean != null) {
                        callBack.successCallBack(doctorBean);
                    } else {
                        callBack.failCallBack("绑定医院数据解析失败");
                    }
                } else {
                    //绑定失败
                    callBack.failCallBack(StringUtil.getErrorInfo(errCode[0]));
                }
            } catch (Exception ex) {
                // Any exception from the native call, the parsing or the unboxing ends as a single
                // failCallBack that includes the exception message.
                callBack.failCallBack("绑定医院 失败 ex：" + ex.getMessage());
            }
        }).start();
    }

    /**
     * Runs synchronously on the caller's thread. Level 1 or 2 reports success, level 0 reports
     * failure, and any other value is treated as unknown and also fails.
     */
    public void checkPasswordSafeLevel(final String dataPassword, final ResponseCallBack callBack) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        int passwordLevel = dcmtkJni.CheckPasswordSafetyLevel(dataPassword);
        if (passwordLevel == 0) {
            callBack.failCallBack("密码过于简单，不可用，请修改密码");
        } else if (passwordLevel == 1) {
            callBack.successCallBack("密码弱，但可用");
        } else if (passwordLevel == 2) {
            callBack.successCallBack("密码强度适中，可用");
        } else {
            callBack.failCallBack("校验密码结果未知，请查看具体CDS日志");
        }
    }

    /**
     * 单纯 更改密码
     *
     * @param hospital         医院信息
     * @param oldPassword      旧密码
     * @param newPassword      新密码
     * @param isBindModify 是否是绑定修改密码
     * @param callBack     回调
     */
    public void modifyPasswordOnCDS(NewHospitalBean hospital, String oldPassword,
                                    String newPassword, boolean isBindModify, ResponseCallBack callBack) {
        //更改密码
        String strToken;
        // 校验token：MD5(用户账号;旧密码MD5;)
        String oldPassword1;
        // Both the token and the new password are sent as MD5 hashes, never as plain text.
        String strTime = System.currentTimeMillis() + "";
        // 密码编码
        String newPassword1 = StringUtil.getMD5(newPassword);
        String dataAccount = hospital.getUserDataAccount().getDataAccount();
        // 绑定时
        if (isBindModify) {
            // 从BS取的 旧密码是md5，不需要转，token直接可用
            oldPassword1 = hospital.getUserDataAccount().getDataToken();
            // During binding, the stored data token already equals MD5(password), as sent by
            // bindHospitalOnBS, so it is used directly as the old password hash.
            strToken = StringUtil.getMD5(dataAccount + ";" + oldPassword1 + ";");
        } else {
            // 修改密码时，旧密码 md5
            oldPassword1 = StringUtil.getMD5(oldPassword);
            strToken = StringUtil.getMD5(dataAccount + ";" + oldPassword1 + ";");
        }
        // 按CDS版本选择接口
        int errorCode = -1;
        // Versions 2.0 and above use the A variant, which also sends the user id. Version 1.0 uses
        // the original call. For any other version, such as 1.5, no call is made, errorCode stays
        // -1, and the failure message is "-1".
        if (hospital.getOrganizationConfig().getCdsVersion() >= 2.0) {
            DcmtkJni dcmtkJni = new DcmtkJni();
            errorCode = dcmtkJni.ModifyUserPasswordA(hospital.getOrganizationConfig().getCdsIp(),
                    hospital.getOrganizationConfig().getCdsPort(), strToken, strTime,
                    CacheUser.getUserId(), dataAccount, oldPassword1, newPassword1);

        } else if (hospital.getOrganizationConfig().getCdsVersion() == 1.0) {
            DcmtkJni dcmtkJni = new DcmtkJni();
            errorCode = dcmtkJni.ModifyUserPassword(hospital.getOrganizationConfig().getCdsIp(),
                    hospital.getOrganizationConfig().getCdsPort(), strToken, strTime,
                    dataAccount, oldPassword1, newPassword1);
        }
        // Only a native result of 0 counts as success, and the failure message is just the numeric
        // code.
        if (errorCode == 0) {
            callBack.successCallBack(null);
        } else {
            callBack.failCallBack(errorCode + "");
        }
    }

    /**
     * 后台绑定根据存在本地的医院信息绑定
     *
     * @param newHospital  NewHospitalBean
     * @param doctorBean   DoctorBean
     * @param dataAccount  String
     * @param dataPassword String
     * @param callBack     ResponseCallBack
     */
    public void bindHospitalOnBS(NewHospitalBean newHospital, DoctorBean doctorBean, String dataAccount,
                                 String dataPassword, final ResponseCallBack callBack) {
        // Uses an empty phone string, so the backend request always carries a phone key.
        bindHospitalOnBS(newHospital, doctorBean, dataAccount, dataPassword, "", callBack);
    }

    /**
     * 后台绑定根据存在本地的医院信息绑定
     *
     * @param newHospital  NewHospitalBean
     * @param doctorBean   DoctorBean
     * @param dataAccount  String
     * @param dataPassword String
     * @param phone        String
     * @param callBack     ResponseCallBack
     */
    public void bindHospitalOnBS(NewHospitalBean newHospital, DoctorBean doctorBean, String dataAccount,
                                 String dataPassword, String phone, final ResponseCallBack callBack) {
        //绑定接口 (userID,医院code,医院name,账号,密码md5,doctor对象)
        String url = GlobalParams.getLastVersionUrl() + "/users/addDataAccount";
        // Keys are the backend's form field names. The values come from the CDS-derived DoctorBean
        // and the current cached user.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("userId", CacheUser.getUserId());
        mHashMap.put("orgCode", newHospital.getOrgCode());
        mHashMap.put("orgName", newHospital.getOrgName());
        mHashMap.put("dataAccount", dataAccount);
        // The password leaves the device only as its MD5. modifyPasswordOnCDS later reads this
        // value back as the old password hash.
        mHashMap.put("dataToken", StringUtil.getMD5(dataPassword));
        mHashMap.put("gender", doctorBean.getGender());
        mHashMap.put("name", doctorBean.getName());
        mHashMap.put("deptCode", doctorBean.getOffice());
        mHashMap.put("deptName", doctorBean.getOfficeName());
        // The "office" field is filled from the doctor's role, while the department is sent as
        // deptCode and deptName.
        mHashMap.put("office", doctorBean.getRole());
        mHashMap.put("goodAt", doctorBean.getGoodAt());
        mHashMap.put("idNumber", doctorBean.getIdNumber());
        mHashMap.put("licenceNo", doctorBean.getLicenceNo());
        mHashMap.put("phone", phone);

        // The response and error lambdas are where the callback fires, and on whatever thread
        // VolleyHelper delivers results.
        VolleyHelper.getInstance().getRequestByPOST(url,
                response -> {
                    LogUtil.info("绑定医院后台接口：" + response.toString());
                    Type jsonType = new TypeToken<ResponseMessage<Object>>() {
                    }.getType();
                    ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
                    // Success needs both code "OK" and message "success". Any other combination
                    // passes the server message to failCallBack.
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        callBack.successCallBack(null);
                    } else {
                        callBack.failCallBack(responseMessage.getMessage());
                    }
                },
                error -> callBack.failCallBack(error.getMessage()),
                mHashMap);
    }

    public Boolean isAddPhone(NewHospitalBean hospitalBean) {
        if(hospitalBean == null){
            return false;
        }
        // Only the exact string "1" enables phone binding. A null hospital, a null setting or any
        // other value returns false.
        return "1".equals(hospitalBean.getOrganizationConfig().getBindUserPhone());
    }

}
