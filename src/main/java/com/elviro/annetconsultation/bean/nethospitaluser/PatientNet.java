/*
 * Holds a flat patient record that keeps card holder details, identifiers, the latest
 * consultation's doctor, order number, room and time, and the collected and payed flags side by
 * side as fields. Each accessor reads or writes one field directly with no validation or
 * conversion, so the object keeps no invariants and any setter order gives the same state. Times
 * and dates stay strings, so their format is whatever the caller supplies.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

public class PatientNet implements Serializable {
    /**
     * 卡号码
     */
    private String cardIdNumber;
    /***
     *卡名称
     */
    private String cardName;
    /**
     * 卡电话
     */
    private String cardPhone;
    /**
     * 卡性别
     */
    private String cardSex;
    /**
     * 是否已收
     */
    private boolean collected;
    /**
     * 诊室号
     */
    private String consultingRoomNo;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 最近一次会诊的医生
     */
    private String doctorId;
    /**
     * 头像
     */
    private String headImageUrl;
    /**
     * 识别id
     */
    private Long id;
    /**
     * 最近一次会诊的会诊单号
     */
    private String lastInquiryNo;
    /**
     * 最近一次会诊时间
     */
    private String lastInquiryTime;
    /**
     * 修改时间
     */
    private String modifyDate;
    /**
     * 就诊卡信息的id
     */
    private String patientCardId;
    /**
     * 就诊卡号码
     */
    private String patientCardNo;
    /**
     * 患者id
     */
    private String patientId;
    /**
     * 是否付费
     */
    private boolean payed;

    public String getCardIdNumber() {
        return cardIdNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardPhone() {
        return cardPhone;
    }

    public String getCardSex() {
        return cardSex;
    }

    /**
     * Returns the same field as isCollected, so code that looks up either the getX or the isX
     * naming pattern reads one value. Being primitive, it is false when never set, unlike the
     * nullable flag in Patient.
     */
    public boolean getCollected() {
        return collected;
    }

    public String getConsultingRoomNo() {
        return consultingRoomNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    /**
     * The only wrapper numeric field here, so it is null on a fresh object and must be checked
     * before unboxing.
     */
    public Long getId() {
        return id;
    }

    public String getLastInquiryNo() {
        return lastInquiryNo;
    }

    public String getLastInquiryTime() {
        return lastInquiryTime;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getPatientCardId() {
        return patientCardId;
    }

    public String getPatientCardNo() {
        return patientCardNo;
    }

    public String getPatientId() {
        return patientId;
    }

    /**
     * Mirrors isPayed below, and a fresh object reports false because the primitive field defaults
     * to false.
     */
    public boolean getPayed() {
        return payed;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isPayed() {
        return payed;
    }

    public void setCardIdNumber(String cardIdNumber) {
        this.cardIdNumber = cardIdNumber;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardPhone(String cardPhone) {
        this.cardPhone = cardPhone;
    }

    public void setCardSex(String cardSex) {
        this.cardSex = cardSex;
    }

    /**
     * One setter feeds both getCollected and isCollected, so the two can never disagree.
     */
    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setConsultingRoomNo(String consultingRoomNo) {
        this.consultingRoomNo = consultingRoomNo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastInquiryNo(String lastInquiryNo) {
        this.lastInquiryNo = lastInquiryNo;
    }

    public void setLastInquiryTime(String lastInquiryTime) {
        this.lastInquiryTime = lastInquiryTime;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setPatientCardId(String patientCardId) {
        this.patientCardId = patientCardId;
    }

    public void setPatientCardNo(String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * Sets the single flag read by both getPayed and isPayed.
     */
    public void setPayed(boolean payed) {
        this.payed = payed;
    }
}
