/*
 * Tracks whether a consultation patient's data has loaded. The state getters return the fetched
 * text held in PatientConsultationData, and the setters record success flags in one private
 * MedicalLoad instance. reset clears both stores together, so after a patient switch neither old
 * flags nor old text remain.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.data.MedicalLoad;
import com.elviro.annetconsultation.data.PatientConsultationData;

/**
 * 会诊中患者资料的加载状态：各类资料（医嘱、检验、检查、病历）是否已取到。取到的资料本身在
 * {@link PatientConsultationData} 中，成功与否记在 {@link MedicalLoad} 中。
 */
public class DataRefreshState {
    /**
     * One instance for the whole process. All static setters, isFinished and isRefreshRequired
     * share it, so flags stay set until reset runs.
     */
    private static final MedicalLoad LOAD = new MedicalLoad();

    /** 检查报告；未取到时为空 */
    public static String getPacsState() {
        return PatientConsultationData.getPatientPacsReport();
    }

    public static String getOrderState() {
        return PatientConsultationData.getPatientDoctoradvice();
    }

    public static String getLisState() {
        return PatientConsultationData.getPatientLis();
    }

    public static String getLisItemState() {
        // Returns the exam list text, separate from the lab result text returned by getLisState.
        return PatientConsultationData.getPatientExamineList();
    }

    public static void setPacsLoaded(boolean success) {
        LOAD.setGetPacsSuccess(success);
    }

    public static void setOrderLoaded(boolean success) {
        LOAD.setGetAdviceSuccess(success);
    }

    public static void setLisLoaded(boolean success) {
        LOAD.setGetLisSuccess(success);
    }

    /** 病历 */
    public static void setRequestSuccess(boolean success) {
        LOAD.setGetEMRSuccess(success);
    }

    public static boolean isFinished() {
        return LOAD.loadingFinish();
    }

    /** 医嘱还没取到时需要重新取 */
    public static boolean isRefreshRequired() {
        // Reads the advice flag field directly. Only the orders flag counts here, so a failed lab,
        // PACS or record load on its own does not trigger a refresh.
        return !LOAD.isGetAdviceSuccess;
    }

    /** 换患者：清除加载状态和已取到的资料 */
    public static void reset() {
        LOAD.cleanData();
        PatientConsultationData.cleanData();
    }
}
