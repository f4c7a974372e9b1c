/*
 * Holds the logged-in user's state in static fields, drawn from three sources. The
 * network-hospital user info is kept through CacheDataUtil under a fixed key and reloaded lazily.
 * The name, hospital, department and phone strings are filled from the account database by the
 * UserSession user id whenever they are empty. Org, data account, VPN and CDS settings are read
 * fresh on every call from CachePatientData's NewHospitalBean, giving "", false or 0 when there is
 * none. clear resets only UserSession and the four strings.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeSetting;
import com.elviro.annetconsultation.bean.nethospitaluser.MainAndSubAccount;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.CacheDataUtil;
import com.elviro.annetconsultation.utils.StringUtil;

/**
 * 内容摘要：缓存登录用户的信息
 */

public class CacheUser {
    /**
     * This field and mainAndSubAccount live only in memory, are not persisted and survive clear().
     */
    private static DoctorServeTimeSetting doctorServeTimeSetting; //保存医生服务时间设置信息
    private static MainAndSubAccount mainAndSubAccount; //主账号和子账号的缓存
    private static NetHospitalUserInfo netHospitalUserInfo;//保存网络医院用户信息
    /**
     * An empty string means not loaded. The getters reload from the database when a value is
     * empty, so setting "" forces a fresh lookup on the next read.
     */
    private static String UserName = "";//用户名
    private static String HosName = "";//医院名
    private static String DepName = "";//科室名
    private static String Phone = "";//电话号码

    public static DoctorServeTimeSetting getDoctorServeTimeSetting() {
        return doctorServeTimeSetting;
    }

    public static void setDoctorServeTimeSetting(DoctorServeTimeSetting doctorServeTimeSetting) {
        CacheUser.doctorServeTimeSetting = doctorServeTimeSetting;
    }

    /**
     * 读取网络医院的用户信息，没有缓存时从本地读取，仍没有则新建
     *
     * @return 网络医院的用户信息，不为空
     */
    public static NetHospitalUserInfo getNetHospitalUserInfo() {
        // Lookup order is field, then CacheDataUtil, then a new empty object. The result is kept
        // in the field, so this never returns null and returns the same instance until
        // setNetHospitalUserInfo replaces it.
        if (netHospitalUserInfo == null) {
            resetNetHospitalUserInfo();
            if (netHospitalUserInfo == null) {
                netHospitalUserInfo = new NetHospitalUserInfo();
            }
        }
        return netHospitalUserInfo;
    }

    private static void resetNetHospitalUserInfo() {
        // The key must match the one setNetHospitalUserInfo saves under.
        NetHospitalUserInfo userInfo = (NetHospitalUserInfo) CacheDataUtil.getCacheData("NetHospitalUserInfo");
        if (userInfo != null) {
            netHospitalUserInfo = userInfo;
        }
    }

    public static void setNetHospitalUserInfo(NetHospitalUserInfo userInfo) {
        // Null is ignored, so the previous info stays both in memory and in the cache; this setter
        // cannot clear it.
        if (userInfo != null) {
            netHospitalUserInfo = userInfo;
            CacheDataUtil.saveCacheData(userInfo, "NetHospitalUserInfo");
        }
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public static String getUserId() {
        // The user id is held by UserSession rather than here, which is why clear() also clears
        // UserSession.
        return UserSession.getUserId();
    }

    /**
     * 获取用户名称
     *
     * @return
     */
    public static String getUserName() {
        // Loaded from the database only when empty per StringUtil.StringisEmpty; a loaded name
        // stays until clear().
        if (StringUtil.StringisEmpty(UserName)) {
            reSetUserName();
        }
        return UserName;
    }

    /**
     * 获取用户所属的医院名
     *
     * @return
     */
    public static String getHosName() {
        // Hospital and department are loaded together by reSetHospital, so an empty value in
        // either reloads both.
        if (StringUtil.StringisEmpty(HosName)) {
            reSetHospital();
        }
        return HosName;
    }

    public static void setHosName(String hosName) {
        // Memory only; nothing is written to the database.
        HosName = hosName;
    }

    /**
     * 获取用户所属的科室名
     *
     * @return
     */
    public static String getDepName() {
        if (StringUtil.StringisEmpty(DepName)) {
            reSetHospital();
        }
        return DepName;
    }

    public static void setDepName(String depName) {
        DepName = depName;
    }

    public static String getOrgCode() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrgCode();
    }

    public static String getOrgName() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrgName();
    }

    public static String getDepartmentName() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        // The department comes from the bean's focus info, not from DepName, which is loaded from
        // the account database.
        return selectedHospital.getFocusInfo().getDepartmentName();
    }

    public static String getDepartmmentCode() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getFocusInfo().getDepartmentCode();
    }

    /**
     * Keeps at most the first 6 characters: "12345678" becomes "123456", and "1234" is returned
     * whole. length() requires getDataAccount to return non-null.
     */
    public static String getDataAccountTemp() {
        String dataAccount = getDataAccount();
        if (dataAccount.length() > 6) return dataAccount.substring(0, 6);

        return dataAccount;
    }

    public static String getDataAccount() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getUserDataAccount().getDataAccount();
    }

    /**
     * Drops trailing characters until the string's default-charset bytes number at most 10. With
     * UTF-8, as on Android, a five-character Chinese name (15 bytes) shrinks to three characters
     * (9 bytes), and "abcdefghijkl" becomes "abcdefghij". Null passes through.
     */
    public static String getDataAccountNameTemp() {
        String dataAccountName = getDataAccountName();
        if (dataAccountName != null)
            while (dataAccountName.getBytes().length > 10) {
                dataAccountName = dataAccountName.substring(0, dataAccountName.length() - 1);
            }
        return dataAccountName;
    }

    public static String getDataAccountName() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getUserDataAccount().getName();
    }

    public static String getDataToken() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getUserDataAccount().getDataToken();
    }

    /**
     * The VPN getters below all read the bean's organization config on each call, so they follow
     * whatever hospital bean is current.
     */
    public static String getVpnIp() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrganizationConfig().getVpnIp();
    }

    public static String getVpnPort() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrganizationConfig().getVpnPort();
    }

    /**
     * 获取用户的电话号码
     *
     * @return
     */
    public static String getPhone() {
        if (StringUtil.StringisEmpty(Phone)) {
            reSetPhone();
        }
        return Phone;
    }

    public static String getVpnUser() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrganizationConfig().getVpnUsername();
    }

    public static String getVpnPassword() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrganizationConfig().getVpnPassword();
    }

    public static boolean getIsVpn() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return false;
        }
        // False when no hospital bean is cached or stored.
        return selectedHospital.getOrganizationConfig().getIsVpn();
    }

    public static String getWebServiceAddress() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        return selectedHospital.getOrganizationConfig().getWebServiceAddress();
    }

    /**
     * The CDS address is split at ":" and the host is the first part: "host:8080" gives "host",
     * and an address without a colon is returned whole.
     */
    public static String getCdrIP() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return "";
        }
        String cdrAddress = selectedHospital.getOrganizationConfig().getCdsAddress();
        String ip = "";
        if (!StringUtil.StringisEmpty(cdrAddress)) {
            ip = cdrAddress.split(":")[0];
        }
        return ip;
    }

    /**
     * Only the second ":" part is parsed by StringUtil.StringToInt: "host:8080" gives 8080, while
     * "host" or an empty address gives 0.
     */
    public static int getCdrPort() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return 0;
        }
        String cdrAddress = selectedHospital.getOrganizationConfig().getCdsAddress();
        int port = 0;
        if (!StringUtil.StringisEmpty(cdrAddress)) {
            String[] parts = cdrAddress.split(":");
            if (parts.length > 1) {
                port = StringUtil.StringToInt(parts[1]);
            }
        }
        return port;
    }

    /**
     * Gives 0 when no bean exists, whereas CurrentPatientConsultationData raises any version below
     * 1.0 to 1.0.
     */
    public static double getCdsVersion() {
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            return 0;
        }
        return selectedHospital.getOrganizationConfig().getCdsVersion();
    }

    /**
     * 设置userid
     */
    public static void setUserId(String userId) {
        // Only the id changes; UserName, HosName, DepName and Phone keep their values until
        // clear() empties them.
        UserSession.setUserId(userId);
    }

    /**
     * 设置电话号码
     */
    public static void setPhone(String phone) {
        Phone = phone;
    }

    /**
     * 重新设置userName
     */
    private static void reSetUserName() {
        // Falls back from the database name to the nickname to the user id, so UserName ends up
        // empty only if the user id is empty too.
        UserBaseInfoDB mUserBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
        UserBaseInfoBean userBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(getUserId());

        if (userBaseInfoBean != null) {
            if (!StringUtil.StringisEmpty(userBaseInfoBean.getName())) {
                UserName = userBaseInfoBean.getName();
            } else if (!StringUtil.StringisEmpty(userBaseInfoBean.getNickName())) {
                UserName = userBaseInfoBean.getNickName();
            } else {
                UserName = getUserId();
            }
        } else {
            UserName = getUserId();
        }
    }

    /**
     * 重新设置电话
     */
    private static void reSetPhone() {
        UserBaseInfoDB mUserBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
        UserBaseInfoBean userBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(getUserId());

        // When no phone is found Phone stays "", so every getPhone call queries the database
        // again.
        if (userBaseInfoBean != null && !StringUtil.StringisEmpty(userBaseInfoBean.getPhone())) {
            Phone = userBaseInfoBean.getPhone();
        } else {
            Phone = "";
        }
    }

    /**
     * 重新设置医院名和科室名
     */
    private static void reSetHospital() {
        UserBaseInfoDB mUserBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
        UserBaseInfoBean userBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(getUserId());

        if (userBaseInfoBean != null) {
            // Both names must be present. Otherwise both get the not_have resource string, which
            // is non-empty and so stops further lookups until clear().
            if (!StringUtil.StringisEmpty(userBaseInfoBean.getOrgName()) && !StringUtil.StringisEmpty(userBaseInfoBean.getDepartmentName())) {
                HosName = userBaseInfoBean.getOrgName();
                DepName = userBaseInfoBean.getDepartmentName();
            } else {
                HosName = StringUtil.getResourcesStr(R.string.not_have);
                DepName = StringUtil.getResourcesStr(R.string.not_have);
            }
        } else {
            HosName = StringUtil.getResourcesStr(R.string.not_have);
            DepName = StringUtil.getResourcesStr(R.string.not_have);
        }
    }

    /**
     * 注销时，清除缓存
     */
    public static void clear() {
        // netHospitalUserInfo, doctorServeTimeSetting, mainAndSubAccount and CachePatientData's
        // beans are not touched here.
        UserSession.clear();
        UserName = "";
        HosName = "";
        DepName = "";
        Phone = "";
    }

    /**
     * 医院名+科室+用户名
     *
     * @return Str
     */
    public static String getWaterMarkStr() {
        // Builds "orgName deptName name" joined by single spaces, or "" when the bean or its data
        // account is missing. A null part appears as "null" through string concatenation.
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            LogUtil.info(CacheUser.class, "selectedHospital == null");
            return "";
        }
        NewHospitalBean.UserDataAccountBean userDataAccount = selectedHospital.getUserDataAccount();
        if (userDataAccount == null) {
            LogUtil.info(CacheUser.class, "userDataAccount == null");
            return "";
        }

        return selectedHospital.getOrgName() + " " + userDataAccount.getDeptName() + " " + userDataAccount.getName();
    }

    public static void setMainAndSubAccount(MainAndSubAccount mainAndSubAccount) {
        CacheUser.mainAndSubAccount = mainAndSubAccount;
    }

    public static MainAndSubAccount getMainAndSubAccount() {
        return mainAndSubAccount;
    }
}
