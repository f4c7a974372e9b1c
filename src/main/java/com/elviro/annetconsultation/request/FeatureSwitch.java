/*
 * Tells which net hospital the logged-in doctor belongs to, using the hospital and doctor from
 * UserSession.getNetHospitalUserInfo, which never returns null. The hospital code and ID fall back
 * to an empty string when missing, and the is-checks compare against that code.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;

import java.util.Objects;

/**
 * 按当前网络医院切换功能：取当前登录医生所在网络医院的编码、ID，判断是否为某家医院（与 data.CacheNetHospital 同一来源）。
 */
public class FeatureSwitch {

    public static NetHospitalUserInfo getUserInfo() {
        return UserSession.getNetHospitalUserInfo();
    }

    /**
     * 当前网络医院的唯一编码，没有时为空字符串。
     */
    public static String getHospitalCode() {
        Hospital hospital = getUserInfo().getHospital();
        // Both a missing hospital and a missing org code give "", so callers cannot tell these two
        // cases apart.
        if (hospital == null || hospital.getOrgCode() == null) {
            return "";
        }
        return hospital.getOrgCode();
    }

    public static String getServerCode() {
        return getHospitalCode();
    }

    public static String getHospitalKey() {
        return getHospitalCode();
    }

    /**
     * 当前选择的是否为 orgCode 这家医院。
     */
    public static boolean isHospital(String orgCode) {
        // Objects.equals tolerates null. With no hospital the code is "", so isHospital("") is
        // true and isHospital(null) is false.
        return Objects.equals(getHospitalCode(), orgCode);
    }

    public static boolean isServer(String orgCode) {
        return isHospital(orgCode);
    }

    public static boolean isEnabled(String orgCode) {
        return isHospital(orgCode);
    }

    /**
     * 当前网络医院的 ID，没有时为空字符串。
     */
    public static String getHospitalId() {
        Hospital hospital = getUserInfo().getHospital();
        if (hospital == null || hospital.getId() == null) {
            return "";
        }
        // String.valueOf turns the id into text whatever its type.
        return String.valueOf(hospital.getId());
    }

    public static String getOrgId() {
        // Returns the org code from getHospitalCode, not the value from getHospitalId.
        return getHospitalCode();
    }

    public static String getDoctorId() {
        // Reads the doctor part of the session user info; the result is whatever getDoctorId holds
        // there.
        return getUserInfo().getInfo().getDoctorId();
    }

    public static String getCurrentDoctorId() {
        return getDoctorId();
    }
}
