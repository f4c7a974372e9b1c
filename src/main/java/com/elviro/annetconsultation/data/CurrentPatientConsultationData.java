/*
 * Holds the patient of the consultation currently open, in static fields that resetData copies
 * from a Consultation and cleanData returns to their defaults. Getters return the fields as they
 * are, except that the CDS version is raised to at least 1.0 when read.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.bean.Consultation;

/**
 * 内容摘要： 会诊系统 缓存当前患者信息
 */

public class CurrentPatientConsultationData {
    /**
     * The defaults here, "" and 1.0, are the same values that cleanData restores.
     */
    private static String mOrgCode = "";
    private static String mPatientSno =  "";
    private static String mPatientName = "";
    private static String mPatientHospital = "";
    private static String mPatientGender = "";
    private static String mPatientAge = "";
    private static String mPatientNo = "";
    private static String mPatientBedNo = "";
    private static String mConsultationToken = "";
    private static double cdsVersion = 1.0;


    /**
     * 清空临时数据缓存
     */
    public static void cleanData(){
        mPatientSno =  "";
        mOrgCode = "";
        mPatientName = "";
        mPatientHospital = "";
        mPatientGender = "";
        mPatientAge = "";
        mPatientNo = "";
        mPatientBedNo = "";
        mConsultationToken = "";
        cdsVersion = 1.0;
    }

    public static String getmPatientSno() {
        return mPatientSno;
    }

    public static String getmOrgCode() {
        return mOrgCode;
    }

    public static String getmPatientName() {
        return mPatientName;
    }

    public static String getmPatientGender() {
        return mPatientGender;
    }

    public static String getmPatientAge() {
        return mPatientAge;
    }

    public static String getmPatientNo() {
        return mPatientNo;
    }

    public static String getmPatientHospital() {
        return mPatientHospital;
    }

    public static String getmPatientBedNo() {
        return mPatientBedNo;
    }

    public static String getmConsultationToken() {
        return mConsultationToken;
    }

    public static double getCdsVersion() {
        // Raises values below 1.0 and writes the result back: a consultation reporting 0 reads as
        // 1.0.
        if(cdsVersion < 1.0) cdsVersion = 1.0;
        return cdsVersion;
    }


    /**
     * 用会诊信息重置当前患者缓存
     *
     * @param consultation 会诊信息，为空时不做处理
     */
    public static void resetData(Consultation consultation) {
        // A null consultation leaves the previous patient's data in place.
        if (consultation == null) {
            return;
        }
        mPatientSno =  consultation.getPatientSno();
        mOrgCode = consultation.getOrgCode();
        mPatientName = consultation.getPatientName();
        mPatientHospital = consultation.getPatientHospital();
        mPatientGender = consultation.getPatientGender();
        mPatientAge = consultation.getPatientAge();
        // Filled from the patient sno as well, so getmPatientNo and getmPatientSno return the same
        // value.
        mPatientNo = consultation.getPatientSno();
        mPatientBedNo = consultation.getPatientBedNo();
        mConsultationToken = consultation.getToken();
        // Values are copied as given, so a null from the consultation is stored as null rather
        // than "".
        cdsVersion = consultation.getCdsVersion();
    }

}
