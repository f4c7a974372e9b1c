/*
 * Carries the patient, doctor, department, item and payment properties also found in Unscramble,
 * plus order-level ones such as an order code, an amount, refund details and deletion flags, all
 * as mutable JavaBeans properties. Each setter stores its argument as given and each getter
 * returns it, so no state is derived, checked or kept consistent across fields; for example,
 * setting refunding leaves refundTime untouched. Every field is a String or wrapper type, so each
 * can be null and the object stays serializable.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import java.io.Serializable;

/**
 * Not a subclass of Unscramble: it has money where Unscramble has price, and it lacks
 * recipeDoctorName, reportDoctorName and unscrambled, so converting between the two means copying
 * fields one by one.
 */
public class UnscrambleOrder implements Serializable {

    /**
     * A Long wrapper that stays null until set; unboxing a null value throws NullPointerException.
     */
    private Long unscrambleId;
    private String cardNo;
    private String cardType;
    private String consultingRoomNo;
    private String departmentCode;
    private String departmentName;
    private Long detailId;
    private String doctorId;
    private String doctorName;
    private String itemName;
    private String itemNo;
    private String itemType;
    private String jobNumber;
    /**
     * Independent of payStatus and money; setting one never updates the others.
     */
    private Boolean noPay;
    private String orgCode;
    private Integer patientCardAge;
    private Integer patientCardGander;
    private String patientCardName;
    private String patientCardNo;
    private String patientCardPhone;
    private String patientId;
    /**
     * An Integer code with no allowed values listed here; any Integer, including null, is stored.
     */
    private Integer payStatus;
    private String payTime;
    private String userId;
    private Boolean doctorDeleted;
    /**
     * No unit or sign check is made; a negative or null amount is kept as given.
     */
    private Integer money;
    private String openId;
    private String orderCode;
    private Boolean patientDeleted;
    private String refundParty;
    /**
     * Stored as text like payTime, with no date format checked.
     */
    private String refundTime;
    /**
     * Like doctorDeleted, patientDeleted and test, this is a Boolean wrapper, so a check such as
     * if (refunding) throws NullPointerException when it was never set.
     */
    private Boolean refunding;
    private Boolean test;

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

    /**
     * Boolean getters use the get prefix because the fields are wrapper types; JavaBeans treats is
     * as a getter prefix only for primitive boolean.
     */
    public Boolean getDoctorDeleted() {
        return doctorDeleted;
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

    public Integer getMoney() {
        return money;
    }

    public Boolean getNoPay() {
        return noPay;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrderCode() {
        return orderCode;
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

    public Boolean getPatientDeleted() {
        return patientDeleted;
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

    public String getRefundParty() {
        return refundParty;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public Boolean getRefunding() {
        return refunding;
    }

    public Boolean getTest() {
        return test;
    }

    public Long getUnscrambleId() {
        return unscrambleId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters assign without validation or side effects, so the caller must set related properties
     * such as payStatus, payTime and money one by one.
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

    public void setDoctorDeleted(Boolean doctorDeleted) {
        this.doctorDeleted = doctorDeleted;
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

    public void setMoney(Integer money) {
        this.money = money;
    }

    public void setNoPay(Boolean noPay) {
        this.noPay = noPay;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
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

    public void setPatientDeleted(Boolean patientDeleted) {
        this.patientDeleted = patientDeleted;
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

    public void setRefundParty(String refundParty) {
        this.refundParty = refundParty;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public void setRefunding(Boolean refunding) {
        this.refunding = refunding;
    }

    public void setTest(Boolean test) {
        this.test = test;
    }

    /**
     * A plain assignment; nothing here verifies that any UnscrambleContent carries the same id.
     */
    public void setUnscrambleId(Long unscrambleId) {
        this.unscrambleId = unscrambleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
