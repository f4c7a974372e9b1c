/*
 * Serializable record of extra per-inquiry state, keyed by inquiry number and consulting room
 * number. It holds Integer fields for prescription, examine, EMR, medical image, follow-up and
 * assay, plus Boolean fields for whether the inquiry was commented and whether the doctor replied.
 * Accessors are plain pass-throughs.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class InquiryOther implements Serializable {
    /**
     * Identifiers are stored as given, and the setters do no format checks.
     */
    private String inquiryNo;
    private String consultingRoomNo;
    /**
     * Boxed Integer fields like this one start null, so unboxing a getter result into an int
     * before the field is set throws NullPointerException.
     */
    private Integer prescription;
    /**
     * Boolean wrappers have three states here: true, false, or null when never set, and unboxing
     * null throws.
     */
    private Boolean commented;
    private Integer examine;
    private Integer emr;
    private Integer medicalImage;
    private Integer followup;
    private Integer assay;
    private Boolean doctorReplied;

    public Integer getAssay() {
        return this.assay;
    }

    public Boolean getCommented() {
        return this.commented;
    }

    public String getConsultingRoomNo() {
        return this.consultingRoomNo;
    }

    public Boolean getDoctorReplied() {
        return this.doctorReplied;
    }

    public Integer getEmr() {
        return this.emr;
    }

    public Integer getExamine() {
        return this.examine;
    }

    public Integer getFollowup() {
        return this.followup;
    }

    public String getInquiryNo() {
        return this.inquiryNo;
    }

    public Integer getMedicalImage() {
        return this.medicalImage;
    }

    public Integer getPrescription() {
        return this.prescription;
    }

    public void setAssay(Integer assay) {
        this.assay = assay;
    }

    public void setCommented(Boolean commented) {
        this.commented = commented;
    }

    public void setConsultingRoomNo(String consultingRoomNo) {
        this.consultingRoomNo = consultingRoomNo;
    }

    public void setDoctorReplied(Boolean doctorReplied) {
        this.doctorReplied = doctorReplied;
    }

    public void setEmr(Integer emr) {
        this.emr = emr;
    }

    public void setExamine(Integer examine) {
        this.examine = examine;
    }

    public void setFollowup(Integer followup) {
        this.followup = followup;
    }

    public void setInquiryNo(String inquiryNo) {
        this.inquiryNo = inquiryNo;
    }

    public void setMedicalImage(Integer medicalImage) {
        this.medicalImage = medicalImage;
    }

    public void setPrescription(Integer prescription) {
        this.prescription = prescription;
    }
}
