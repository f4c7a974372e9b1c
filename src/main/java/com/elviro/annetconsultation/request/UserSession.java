/*
 * Keeps the logged-in doctor's session. The user ID, net-hospital user info and serve-time setting
 * are each cached in a static field and persisted to the "user_session" preferences; each is
 * loaded on first read and written through on every set. Login credentials come from the separate
 * "user_info" preferences written by the login page. Everything tied to the hospital data account,
 * org config or focus department is read from HospitalCache.getCurrentHospital on each call, so it
 * follows whichever hospital is currently selected. Many public methods are aliases of one getter
 * or setter.
 */
package com.elviro.annetconsultation.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeSetting;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.google.gson.Gson;

/**
 * 当前登录的医生：用户ID、网络医院用户信息（医生、所在医院）和服务时间设置，保存在 "user_session" 偏好文件中，
 * 进程重启后仍可读取；院内数据账号相关的值取自当前医院（{@link HospitalCache}）。
 */
public class UserSession {
    private static final String PREFS_NAME = "user_session";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_INFO = "netHospitalUserInfo";
    private static final String KEY_SERVE_TIME = "serveTimeSetting";
    /** 登录页保存账号和密码(MD5)的偏好文件 */
    private static final String LOGIN_PREFS_NAME = "user_info";

    private static String userId;
    private static NetHospitalUserInfo userInfo;
    private static DoctorServeTimeSetting serveTimeSetting;

    private static SharedPreferences prefs() {
        // Looked up on every call through the application instance, so the application must exist
        // before any persisted value is read or written.
        return CCPApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String loginPref(String key) {
        // A missing key reads as "", never null.
        return CCPApplication.getInstance().getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    // ---- 用户ID ----

    public static String getUserId() {
        // Null means not loaded yet. After clear the field is "", so later reads return "" without
        // rereading preferences until setUserId stores a new ID.
        if (userId == null) {
            userId = prefs().getString(KEY_USER_ID, "");
        }
        return userId;
    }

    /**
     * 空值不会覆盖已有的用户ID。
     */
    public static void setUserId(String id) {
        // TextUtils.isEmpty covers both null and "", so clear is the only way to remove the ID.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        userId = id;
        // apply writes to disk in the background, but the field is set first, so reads in this
        // process see the new ID at once.
        prefs().edit().putString(KEY_USER_ID, id).apply();
    }

    public static void saveUserId(String id) {
        setUserId(id);
    }

    public static String getCurrentUserId() {
        return getUserId();
    }

    /** IM 账号即用户ID */
    public static String getAccount() {
        return getUserId();
    }

    // ---- 网络医院用户信息 ----

    /**
     * 没有缓存时从本地读取，仍没有则返回新建的空信息，不为空。
     */
    public static NetHospitalUserInfo getNetHospitalUserInfo() {
        if (userInfo == null) {
            String json = prefs().getString(KEY_USER_INFO, null);
            if (json != null) {
                try {
                    // A malformed stored string makes the catch below fall back to a blank object
                    // rather than fail.
                    userInfo = new Gson().fromJson(json, NetHospitalUserInfo.class);
                } catch (Exception e) {
                    userInfo = null;
                }
            }
            // Reached when nothing is stored or parsing failed. The blank object lives in memory
            // only and is not written back, so a later setNetHospitalUserInfo replaces it.
            if (userInfo == null) {
                userInfo = new NetHospitalUserInfo();
            }
        }
        return userInfo;
    }

    /**
     * 保存并持久化；传入空值时清除已保存的信息。
     */
    public static void setNetHospitalUserInfo(NetHospitalUserInfo info) {
        userInfo = info;
        // Setting null also clears the field. The next getNetHospitalUserInfo then rereads
        // preferences, finds nothing and returns a fresh blank object.
        if (info == null) {
            prefs().edit().remove(KEY_USER_INFO).apply();
        } else {
            // The whole object is serialized again on every set, so changes made to a fetched
            // instance reach storage only through this method.
            prefs().edit().putString(KEY_USER_INFO, new Gson().toJson(info)).apply();
        }
    }

    public static NetHospitalUserInfo getInstance() {
        return getNetHospitalUserInfo();
    }

    public static NetHospitalUserInfo getCurrent() {
        return getNetHospitalUserInfo();
    }

    public static NetHospitalUserInfo current() {
        return getNetHospitalUserInfo();
    }

    public static NetHospitalUserInfo getCurrentUser() {
        return getNetHospitalUserInfo();
    }

    public static NetHospitalUserInfo getUser() {
        return getNetHospitalUserInfo();
    }

    public static NetHospitalUserInfo getUserInfo() {
        return getNetHospitalUserInfo();
    }

    public static NetHospitalUserInfo getHospitalUserInfo() {
        return getNetHospitalUserInfo();
    }

    public static void setHospitalUserInfo(NetHospitalUserInfo info) {
        setNetHospitalUserInfo(info);
    }

    public static void saveNetHospitalUserInfo(NetHospitalUserInfo info) {
        setNetHospitalUserInfo(info);
    }

    public static void saveUserInfo(NetHospitalUserInfo info) {
        setNetHospitalUserInfo(info);
    }

    public static void setUserInfo(NetHospitalUserInfo info) {
        setNetHospitalUserInfo(info);
    }

    public static DoctorServeTimeSetting getServeTimeSetting() {
        // Unlike user info, there is no blank fallback. With nothing stored this returns null, and
        // preferences are reread on every call while the field stays null.
        if (serveTimeSetting == null) {
            String json = prefs().getString(KEY_SERVE_TIME, null);
            if (json != null) {
                try {
                    serveTimeSetting = new Gson().fromJson(json, DoctorServeTimeSetting.class);
                } catch (Exception e) {
                    serveTimeSetting = null;
                }
            }
        }
        return serveTimeSetting;
    }

    public static void setServeTimeSetting(DoctorServeTimeSetting setting) {
        serveTimeSetting = setting;
        if (setting == null) {
            // Null removes the stored entry, so the next getServeTimeSetting returns null.
            prefs().edit().remove(KEY_SERVE_TIME).apply();
        } else {
            prefs().edit().putString(KEY_SERVE_TIME, new Gson().toJson(setting)).apply();
        }
    }

    /**
     * 医生姓名；没有时为手机号，再没有时为用户ID。
     */
    public static String getUserName() {
        // Checks, in order: the doctor name, the current hospital's data-account name, the phone,
        // then the user ID. Example: no doctor name, no hospital, empty doctor phone and login
        // userName "A" gives "A".
        DoctorInfo info = getNetHospitalUserInfo().getInfo();
        if (!TextUtils.isEmpty(info.getName())) {
            return info.getName();
        }
        NewHospitalBean.UserDataAccountBean account = dataAccount();
        if (account != null && !TextUtils.isEmpty(account.getName())) {
            return account.getName();
        }
        String phone = getPhone();
        return TextUtils.isEmpty(phone) ? getUserId() : phone;
    }

    public static String getPhone() {
        DoctorInfo info = getNetHospitalUserInfo().getInfo();
        if (!TextUtils.isEmpty(info.getPhone())) {
            return info.getPhone();
        }
        // Falls back to the login account kept under "userName" in user_info, which is "" if the
        // login page never stored it.
        return loginPref("userName");
    }

    // ---- 登录凭据（登录页保存在 user_info 中） ----

    /** 登录账号（手机号） */
    public static String getLoginAccount() {
        return loginPref("userName");
    }

    /** 登录密码的 MD5 */
    public static String getLoginCredential() {
        // Returns the stored digest as is; nothing here hashes or checks it.
        return loginPref("password");
    }

    public static String getPassword() {
        return getLoginCredential();
    }

    /** 与院内数据令牌校验约定的密钥：旧版在此处传入手机号 */
    public static String getSessionKey() {
        // Returns the same value as getPhone, so it changes when the doctor's phone or the login
        // account changes.
        return getPhone();
    }

    // ---- 当前医院的院内数据账号 ----

    private static NewHospitalBean.UserDataAccountBean dataAccount() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        // Returns null when no hospital is selected or the hospital has no data account. Callers
        // below map that null to "".
        return hospital == null ? null : hospital.getUserDataAccount();
    }

    private static NewHospitalBean.OrganizationConfigBean orgConfig() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        return hospital == null ? null : hospital.getOrganizationConfig();
    }

    public static String getOrgCode() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        // getCurrentOrgCode and getAccountId both return this same value.
        return hospital == null ? "" : nonNull(hospital.getOrgCode());
    }

    public static String getCurrentOrgCode() {
        return getOrgCode();
    }

    /** 机构好友表以机构编码区分账号 */
    public static String getAccountId() {
        return getOrgCode();
    }

    public static String getOrgName() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        return hospital == null ? "" : nonNull(hospital.getOrgName());
    }

    public static String getDeptCode() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        // The department comes from the hospital's focus info; a missing hospital and missing
        // focus info both give "".
        if (hospital == null || hospital.getFocusInfo() == null) {
            return "";
        }
        return nonNull(hospital.getFocusInfo().getDepartmentCode());
    }

    public static String getDepartmentCode() {
        return getDeptCode();
    }

    public static String getDeptName() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        if (hospital == null || hospital.getFocusInfo() == null) {
            return "";
        }
        return nonNull(hospital.getFocusInfo().getDepartmentName());
    }

    public static String getDepartmentName() {
        return getDeptName();
    }

    /** 院内数据账号，即医生在医院系统中的工号 */
    public static String getDataAccount() {
        // getUserCode, getDoctorCode, getDoctorName, getWcn, getTokenParams and getPcQrId all
        // return this same data-account value.
        NewHospitalBean.UserDataAccountBean account = dataAccount();
        return account == null ? "" : nonNull(account.getDataAccount());
    }

    public static String getUserCode() {
        return getDataAccount();
    }

    public static String getDoctorCode() {
        return getDataAccount();
    }

    public static String getDoctorName() {
        return getDataAccount();
    }

    public static String getWcn() {
        return getDataAccount();
    }

    public static String getDataToken() {
        // getToken is an alias; an empty result means no hospital, no data account, or no token
        // stored.
        NewHospitalBean.UserDataAccountBean account = dataAccount();
        return account == null ? "" : nonNull(account.getDataToken());
    }

    /** 生成院内数据令牌时允许访问的数据项 */
    public static String getTokenParams() {
        return getDataAccount();
    }

    /**
     * 当前医院的 CDS 版本；没有医院时为 0。
     */
    public static double getCdsVersion() {
        NewHospitalBean.OrganizationConfigBean config = orgConfig();
        // 0 means no hospital or no config, so any check for a version of 1.0 or higher fails when
        // nothing is selected. getDisplayRatio, getScaleValue and getHospitalLevel return this
        // same value.
        return config == null ? 0 : config.getCdsVersion();
    }

    public static double getDisplayRatio() {
        return getCdsVersion();
    }

    public static double getScaleValue() {
        return getCdsVersion();
    }

    public static double getHospitalLevel() {
        return getCdsVersion();
    }

    /** 当前医院 CDS 长连接地址 */
    public static String getIp() {
        NewHospitalBean.OrganizationConfigBean config = orgConfig();
        return config == null ? "" : nonNull(config.getCdsIp());
    }

    public static String getPort() {
        NewHospitalBean.OrganizationConfigBean config = orgConfig();
        // Empty only when there is no hospital or no config; otherwise String.valueOf gives the
        // port in text form.
        return config == null ? "" : String.valueOf(config.getCdsPort());
    }

    public static String getPcQrId() {
        return getDataAccount();
    }

    public static String getToken() {
        return getDataToken();
    }

    public static String getMasterHousekeeperTel() {
        NewHospitalBean.OrganizationConfigBean config = orgConfig();
        // Both housekeeper numbers come from the org config and read as "" without a hospital,
        // config or value.
        return config == null ? "" : nonNull(config.getMasterHousekeeperTel());
    }

    public static String getInpatientHousekeeperTel() {
        NewHospitalBean.OrganizationConfigBean config = orgConfig();
        return config == null ? "" : nonNull(config.getInpatientHousekeeperTel());
    }

    /**
     * 水印文字：医院名 科室 姓名。
     */
    public static String getUserLabel() {
        NewHospitalBean hospital = HospitalCache.getCurrentHospital();
        if (hospital == null || hospital.getUserDataAccount() == null) {
            return "";
        }
        NewHospitalBean.UserDataAccountBean account = hospital.getUserDataAccount();
        // Parts are joined with single spaces: org "A", dept "B" and name "C" give "A B C". The
        // name and department come from the data account, not from the doctor info.
        return hospital.getOrgName() + " " + account.getDeptName() + " " + account.getName();
    }

    /**
     * 注销或换账号：清除用户ID。医生信息由登录时的 setNetHospitalUserInfo 覆盖（验证码登录先保存医生信息、
     * 后清除旧用户ID），退出登录时由调用处置为空信息。
     */
    public static void clear() {
        // Set to "" rather than null so that getUserId does not reload the removed entry. The user
        // info and serve-time setting are left unchanged.
        userId = "";
        prefs().edit().remove(KEY_USER_ID).apply();
    }
}
