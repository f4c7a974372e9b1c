/*
 * Holds one record's values as mutable properties with no behavior of its own: each setter stores
 * its argument unchanged and each getter returns the stored reference, so nothing is validated,
 * defaulted or derived. All fields are String or wrapper types, so every property can be null
 * until set, and the whole object can be written with standard Java serialization. Getter and
 * setter pairs follow JavaBeans naming, so reflection-based mappers can fill and read it by
 * property name.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import java.io.Serializable;

/**
 * Shares most property names with UnscrambleOrder but has no type relation to it, so a change to a
 * shared property must be repeated in both classes.
 */
public class Unscramble implements Serializable {

    private String cardNo;
    private String cardType;
    private String consultingRoomNo;
    private String departmentCode;
    private String departmentName;
    /**
     * A Long wrapper, so an unset id reads as null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long detailId;
    private String doctorId;
    private String doctorName;
    private String itemName;
    private String itemNo;
    private String itemType;
    private String jobNumber;
    /**
     * A Boolean wrapper has three states: true, false, and null when never set. A plain if on it
     * throws NullPointerException when it was never set.
     */
    private Boolean noPay;
    private String orgCode;
    /**
     * No range is checked, so negative or null values pass through exactly as given.
     */
    private Integer patientCardAge;
    /**
     * Stored as a numeric code; the setter accepts any Integer, including null.
     */
    private Integer patientCardGander;
    private String patientCardName;
    private String patientCardNo;
    private String patientCardPhone;
    private String patientId;
    private Integer payStatus;
    /**
     * Kept as text with no date format parsed or enforced, so whatever string the setter receives
     * is what the getter returns.
     */
    private String payTime;
    /**
     * No unit or range is enforced; the value is stored exactly as set, and null means it was
     * never set.
     */
    private Integer price;
    private String recipeDoctorName;
    private String reportDoctorName;
    private Boolean unscrambled;
    private String userId;

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getConsultingRoomNo() {
        return consultingRoomNo;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public Long getDetailId() {
        return detailId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemNo() {
        return itemNo;
    }

    public String getItemType() {
        return itemType;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    /**
     * Uses the get prefix rather than is because the field is a Boolean wrapper; JavaBeans
     * introspection recognizes is only for primitive boolean.
     */
    public Boolean getNoPay() {
        return noPay;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public Integer getPatientCardAge() {
        return patientCardAge;
    }

    public Integer getPatientCardGander() {
        return patientCardGander;
    }

    public String getPatientCardName() {
        return patientCardName;
    }

    public String getPatientCardNo() {
        return patientCardNo;
    }

    public String getPatientCardPhone() {
        return patientCardPhone;
    }

    public String getPatientId() {
        return patientId;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public String getPayTime() {
        return payTime;
    }

    public Integer getPrice() {
        return price;
    }

    public String getRecipeDoctorName() {
        return recipeDoctorName;
    }

    public String getReportDoctorName() {
        return reportDoctorName;
    }

    /**
     * The same get-prefix rule as getNoPay applies, since this also returns a Boolean wrapper.
     */
    public Boolean getUnscrambled() {
        return unscrambled;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters do a plain assignment with no copying or checks; when a property is set twice, the
     * last call wins.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setConsultingRoomNo(String consultingRoomNo) {
        this.consultingRoomNo = consultingRoomNo;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setNoPay(Boolean noPay) {
        this.noPay = noPay;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setPatientCardAge(Integer patientCardAge) {
        this.patientCardAge = patientCardAge;
    }

    public void setPatientCardGander(Integer patientCardGander) {
        this.patientCardGander = patientCardGander;
    }

    public void setPatientCardName(String patientCardName) {
        this.patientCardName = patientCardName;
    }

    public void setPatientCardNo(String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public void setPatientCardPhone(String patientCardPhone) {
        this.patientCardPhone = patientCardPhone;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setRecipeDoctorName(String recipeDoctorName) {
        this.recipeDoctorName = recipeDoctorName;
    }

    public void setReportDoctorName(String reportDoctorName) {
        this.reportDoctorName = reportDoctorName;
    }

    public void setUnscrambled(Boolean unscrambled) {
        this.unscrambled = unscrambled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
