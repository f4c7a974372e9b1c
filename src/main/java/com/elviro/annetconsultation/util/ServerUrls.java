package com.elviro.annetconsultation.util;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;

public class ServerUrls {
    /**
     * Replaced by setMainUrl; used by buildUrl for every hospital except the two org codes checked
     * there.
     */
    public static String mainUrl = "https://hospital.example/org-a/39992/hospital-a";// 服务器地址
    public static String orgPrefix = "";
    public static String webServiceUrl = "http://webservice.example/";
    public static String medicalServiceUrl = "http://203.0.113.10:80/medical/services/";

    /**
     * 返回完整的API地址
     *
     * @param urlPostfix 附加在主地址后面的API路径地址
     * @return 拼接完成的API地址
     */
    public static String buildUrl(String urlPostfix) {
        // Returns "" when mainUrl is blank, so callers get no usable address rather than a bare
        // postfix.
        String url = "";
        // These two org codes each get a fixed v2 base instead of mainUrl.
        if (isSzHospital()) {
            Hospital hos = UserSession.getInstance().getHospital();
            if ("szlh".equals(hos.getOrgCode())) {
                url = "https://hospital.example/org-a/39990/hospital-a/v2" + urlPostfix;
            } else if ("szlgzxyy".equals(hos.getOrgCode())) {
                url = "https://hospital.example/org-b/9990/hospital-b/v2" + urlPostfix;
            } else {
                if (!CommonUtil.isBlank("https://hospital.example/org-a/39990/hospital-a/v2")) {
                    url = "https://hospital.example/org-a/39990/hospital-a/v2" + urlPostfix;
                }
            }
        } else {
            if (!CommonUtil.isBlank(ServerUrls.mainUrl)) {
                url = ServerUrls.mainUrl + urlPostfix;
            }
        }
        return url;
    }

    /**
     * App 地址
     *
     * @return 地址 String
     */
    public static String getAppUrl() {
        if ("汕中心云医疗".equals(CCPApplication.getAppName())) {
            return "https://app.example/v1";
        } else {
            return "https://app.example/v3";
        }
    }

    /**
     * First 16 hex characters of the MD5 of the org code; "" when no hospital is in the session.
     */
    private static String getOrgPrefix() {
        Hospital hos = UserSession.getInstance().getHospital();
        if (hos == null) return "";
        return CommonUtil.md5Hex(hos.getOrgCode()).substring(0, 16);
    }

    public static boolean isSzHospital() {
        Hospital hos = UserSession.getInstance().getHospital();
        return hos != null && ("szlh".equals(hos.getOrgCode()) || "szlgzxyy".equals(hos.getOrgCode()));
    }

    public static void setMainUrl(String mainUrl) {
        ServerUrls.mainUrl = mainUrl;
        // Recomputed from the current session, so the hospital must be set before calling this.
        ServerUrls.orgPrefix = getOrgPrefix();
    }
}
