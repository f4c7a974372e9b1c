/*
 * Holds app-wide server addresses and the current symmetric key, and builds request URLs from the
 * hospital of the cached user. CUSTOMIZE_URL and AES_KEY are mutable statics. setCustomizeUrl
 * replaces the base and recomputes the key from the cached hospital's org code, so the user info
 * must already be cached when it is called. getHospitalDataUrl picks a per-org v2 base for two
 * specific org codes and the customizable base otherwise.
 */
package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.utils.StringUtil;

/**
 * <p>
 * 全局变量
 */

public class GlobalParams {

    /**
     * 是否检查更新
     */
    public static final boolean isCheckUpdate = true;

    /**
     * 最新版本 查询 地址
     */
    public static final String PROXY_HTTPS = "https://app.example/";
    public static final String PROXY_HTTPS_V1 = "https://app.example/v1";
    public static final String PROXY_HTTPS_V2 = "https://app.example/v2";
    public static final String PROXY_HTTPS_V3 = "https://app.example/v3";

    /**
     * 住，门诊 医院数据 （远端地址）
     */
    public static final String HOSPITAL_PROXY_HTTPS = "https://hospital.example";
    private static final String CUSTOMIZE_URL_V2 = "https://hospital.example/org-a/39990/hospital-a/v2";
    public static String CUSTOMIZE_URL = "https://hospital.example/org-a/39992/hospital-a";

    /**
     * 对称加密密码
     */
    public static String AES_KEY = "";


    /**
     * webservice 要访问的命名空间
     */
    public static String NAMESPACE = "http://webservice.example/";
    /**
     * webService 服务地址
     */
    public static String ENDPOINT = "http://203.0.113.10:80/MedicalService/services/";

    /**
     * 获取最新版本号 地址
     *
     * @return url
     */
    public static String getLastVersionUrl() {
        String url;
        String appKey = CCPApplication.getAppKey();
        // Only that one app key uses the v1 address; every other key, null included, gets v3.
        if (!"汕中心云医疗".equals(appKey)) {
            url = PROXY_HTTPS_V3;
        } else {
            url = PROXY_HTTPS_V1;
        }
        return url;
    }

    public static void setCustomizeUrl(String customizeUrl) {
        CUSTOMIZE_URL = customizeUrl;

        // The key comes from whatever hospital is cached at this moment, so a later user change
        // leaves AES_KEY stale until this runs again.
        AES_KEY = getOrgKey();
    }

    /**
     * 拼接 定制化 接口
     *
     * @return
     */
    public static String getHospitalDataUrl(String url) {
        String prefix = "";
        // The v2 branch appends url to a per-org v2 base. Otherwise url is appended to
        // CUSTOMIZE_URL, and an empty base yields an empty string rather than url alone.
        if (isV2Url()) {
            // isV2Url being true guarantees hospital is non-null here.
            Hospital hospital = CacheUser.getNetHospitalUserInfo().getHospital();
            if ("szlh".equals(hospital.getOrgCode())) {
                prefix = CUSTOMIZE_URL_V2 + url;
            } else if ("szlgzxyy".equals(hospital.getOrgCode())) {
                prefix = "https://hospital.example/org-b-server/9990/hospital-b/v2" + url;
            } else {
                if (!StringUtil.StringisEmpty(CUSTOMIZE_URL_V2)) {
                    prefix = CUSTOMIZE_URL_V2 + url;
                }
            }
        } else {
            if (!StringUtil.StringisEmpty(CUSTOMIZE_URL)) {
                prefix = CUSTOMIZE_URL + url;
            }
        }
        return prefix;
    }

    public static boolean isV2Url() {
        Hospital hospital = CacheUser.getNetHospitalUserInfo().getHospital();
        // A missing hospital counts as not v2.
        if (hospital!=null){
        return "szlh".equals(hospital.getOrgCode())|| "szlgzxyy".equals(hospital.getOrgCode());}
        return false;
    }

    private static  String getOrgKey() {
        Hospital hospital = CacheUser.getNetHospitalUserInfo().getHospital();
        String key="";
        if (hospital==null) {
            return key;
        }
        String userName = hospital.getOrgCode();
        // The key is the first 16 characters of the MD5 string of the org code; with no hospital
        // it is empty.
        return StringUtil.getMD5(userName).substring(0, 16);
    }
}
