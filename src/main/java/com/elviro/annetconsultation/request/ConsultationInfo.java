/*
 * Reads the current consultation patient's details from CurrentPatientConsultationData. init fills
 * that store from a Consultation and clear empties it. Every getter returns whatever the store
 * holds at the moment of the call, so init has to run before the values reflect a given
 * consultation.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.data.CurrentPatientConsultationData;

/**
 * 会诊中当前患者的信息：新版调用处的名称，数据保存在 {@link CurrentPatientConsultationData} 中。
 */
public class ConsultationInfo {

    /** 用会诊信息重置当前患者缓存；会诊为空时不做处理 */
    public static void init(Consultation consultation) {
        CurrentPatientConsultationData.resetData(consultation);
    }

    public static void clear() {
        // After this, the getters return whatever cleanData leaves behind, until the next init.
        CurrentPatientConsultationData.cleanData();
    }

    public static String getOrgCode() {
        return CurrentPatientConsultationData.getmOrgCode();
    }

    public static String getPatientSno() {
        return CurrentPatientConsultationData.getmPatientSno();
    }

    public static String getSerialNo() {
        // Reads getmPatientNo, a different field from the getmPatientSno value that getPatientSno
        // returns.
        return CurrentPatientConsultationData.getmPatientNo();
    }

    public static String getPatientName() {
        return CurrentPatientConsultationData.getmPatientName();
    }

    public static String getPatientGender() {
        return CurrentPatientConsultationData.getmPatientGender();
    }

    public static String getPatientAge() {
        return CurrentPatientConsultationData.getmPatientAge();
    }

    public static String getAge() {
        // getAge and getBedNo are plain aliases of getPatientAge and getPatientBedId.
        return getPatientAge();
    }

    public static String getPatientBedId() {
        return CurrentPatientConsultationData.getmPatientBedNo();
    }

    public static String getBedNo() {
        return getPatientBedId();
    }

    public static String getHospitalName() {
        return CurrentPatientConsultationData.getmPatientHospital();
    }

    /** 会诊医院的 CDS 版本，至少为 1.0 */
    public static double getDisplayRatio() {
        return CurrentPatientConsultationData.getCdsVersion();
    }

    public static double getScaleValue() {
        // getScaleValue and getHospitalLevel both return the same CDS version value as
        // getDisplayRatio.
        return getDisplayRatio();
    }

    public static double getHospitalLevel() {
        return getDisplayRatio();
    }
}
