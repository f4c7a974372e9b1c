/*
 * Records and checks, by org code, which hospitals' data the user may view. saveOrgCode, bind and
 * bindOrg all call HospitalData.addHospital; hasOrgPermission and checkOrgCode both return
 * HospitalData.getPermission.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.data.HospitalData;

/**
 * 已绑定数据账号、可以查看其数据的医院（按机构编码）：新版调用处的名称，记录在 {@link HospitalData} 中。
 */
public class ConsultationBinder {

    public static void saveOrgCode(String orgCode) {
        HospitalData.addHospital(orgCode);
    }

    public static void bind(String orgCode) {
        HospitalData.addHospital(orgCode);
    }

    public static void bindOrg(String orgCode) {
        HospitalData.addHospital(orgCode);
    }

    public static boolean hasOrgPermission(String orgCode) {
        return HospitalData.getPermission(orgCode);
    }

    public static boolean checkOrgCode(String orgCode) {
        return HospitalData.getPermission(orgCode);
    }
}
