/*
 * Resolves the org code of the hospital that the network-hospital user has chosen and compares it
 * with a given code. It walks from CacheUser's NetHospitalUserInfo to its Hospital and then to the
 * org code. A missing step at any point yields an empty string, never null. The constants are
 * fixed org code strings that callers can pass for that comparison.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;

import java.util.Objects;

/**
 * <p>Project Name: AnnetConsultation</p>
 * <p>Package Name: com.elviro.annetconsultation.data</p>
 * <p>Description: 缓存网络医院相关信息</p>
 */
public class CacheNetHospital {
    public static final String ORG_CODE_CXYYY = "cxyyy";
    public static final String ORG_CODE_YCYK = "ycyk";
    public static final String ORG_CODE_FDZS = "fdzs";
    public static final String ORG_CODE_SZLH = "szlh";
    public static final String ORG_CODE_BDSDYZXYY = "bdsdyzxyy";
    public static final String ORG_CODE_YNSZLYY = "ynszlyy";
    public static final String ORG_CODE_QDSDSRMYY = "qdsdsrmyy";
    public static final String ORG_CODE_CMCCYJK = "cmccyjk";
    public static final String ORG_CODE_SZSYKYY = "szsykyy";
    public static final String ORG_CODE_GYWY = "gywy";
    public static final String ORG_CODE_SZLGZXYY = "szlgzxyy";
    public static final String ORG_CODE_5GYYY = "5gyyy";
    public static final String ORG_CODE_YNXWYFYY = "ynxwyfyy";


    /**
     * 当前选择的医院唯一编码
     *
     * @return orgCode，没有时为空字符串
     */
    public static String getSelectHospitalOrgCode() {
        // CacheUser.getNetHospitalUserInfo creates an empty info when nothing is cached, and such
        // an info with no hospital falls through to the next check.
        NetHospitalUserInfo mNetHospitalUserInfo = CacheUser.getNetHospitalUserInfo();
        if (mNetHospitalUserInfo == null) {
            return "";
        }

        Hospital mChooseHospital = mNetHospitalUserInfo.getHospital();
        if (mChooseHospital == null) {
            return "";
        }

        String orgCode = mChooseHospital.getOrgCode();
        if (orgCode == null) {
            return "";
        }

        return orgCode;
    }

    /**
     * 判断是不是现在选择的医院
     *
     * @param orgCode 要判断的医院的orgCode
     * @return true 当前选择的医院编码和orgCode一致， false 不一致
     */
    public static boolean isSameHospital(String orgCode) {
        // The selected code is never null, so a null argument always gives false. An empty
        // argument matches when no hospital is chosen: isSameHospital("") is true before any
        // hospital is selected.
        return Objects.equals(getSelectHospitalOrgCode(), orgCode);
    }
}
