/*
 * Holds four text values with plain accessors and no logic between them. Unlike PatientBean and
 * PushBaseBean, its fields start as null, so callers must handle null until each value is set. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or removing a
 * member changes it.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 预会诊单
 */

public class PrediagnosisSheet implements Serializable {
    private String conditionReport;
    private String consultingRoomNo;
    private String diagnose;

    private String inquiryNo;

    public String getConditionReport() {
        return conditionReport;
    }

    public String getConsultingRoomNo() {
        return consultingRoomNo;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getInquiryNo() {
        return inquiryNo;
    }

    public void setConditionReport(String conditionReport) {
        this.conditionReport = conditionReport;
    }

    public void setConsultingRoomNo(String consultingRoomNo) {
        this.consultingRoomNo = consultingRoomNo;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public void setInquiryNo(String inquiryNo) {
        this.inquiryNo = inquiryNo;
    }
}
