/*
 * Holds one exam result as twenty-six String fields, each exposed through a plain getter and a
 * plain setter that store and return the reference unchanged. No method reads another field, so
 * the values are independent and can be filled in any order, and fields never set stay null.
 * Several names match those of ExamReportQueryData, such as cardNo, checkSerialNum, checkTime,
 * deviceTypeName, patientType, reportTime and studyId, but no conversion between the two classes
 * is written here, so any copying between them happens field by field elsewhere.
 */
package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

public class SzlhExamResult implements Serializable {

    /**
     * No field is final and no constructor is declared, so only the implicit no-argument
     * constructor exists and an instance starts empty and is filled through setters.
     */
    private String checkSerialNum;
    private String cardNo;
    private String checkTime;
    private String checkItem;
    private String checkStatus;
    private String deviceTypeName;
    private String hisCheckItem;
    /**
     * result is free text, with no length limit or format check applied when it is set.
     */
    private String result;
    private String applyDoctor;
    private String imageSno;
    private String hisApplyId;
    private String reportDoctorName;
    private String applyDeptName;
    private String reportDate;
    private String reportTime;
    private String studyId;
    /**
     * emergencyFlag is a String rather than a boolean, so its value must be compared as text, and
     * a null or unexpected string is stored without complaint.
     */
    private String emergencyFlag;
    private String patientType;
    private String name;
    private String gender;
    /**
     * birthday, age and imageNum look like dates or numbers but are kept as text; for example an
     * age of "45" must be parsed before it can be compared with 30, and that parse fails on an
     * empty or non-numeric string.
     */
    private String birthday;
    private String age;
    private String phone;
    /**
     * masculine and eyeSee are ordinary String fields with the same get and set behaviour as the
     * rest.
     */
    private String masculine;
    private String eyeSee;
    private String imageNum;

    public String getCheckSerialNum() {
        return checkSerialNum;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCheckItem() {
        return checkItem;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getHisCheckItem() {
        return hisCheckItem;
    }

    public String getResult() {
        return result;
    }

    public String getApplyDoctor() {
        return applyDoctor;
    }

    public String getImageSno() {
        return imageSno;
    }

    public String getHisApplyId() {
        return hisApplyId;
    }

    public String getReportDoctorName() {
        return reportDoctorName;
    }

    public String getApplyDeptName() {
        return applyDeptName;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getEmergencyFlag() {
        return emergencyFlag;
    }

    public String getPatientType() {
        return patientType;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public String getPhone() {
        return phone;
    }

    public String getMasculine() {
        return masculine;
    }

    public String getEyeSee() {
        return eyeSee;
    }

    public String getImageNum() {
        return imageNum;
    }

    public void setCheckSerialNum(String checkSerialNum) {
        this.checkSerialNum = checkSerialNum;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setCheckItem(String checkItem) {
        this.checkItem = checkItem;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setHisCheckItem(String hisCheckItem) {
        this.hisCheckItem = hisCheckItem;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setApplyDoctor(String applyDoctor) {
        this.applyDoctor = applyDoctor;
    }

    public void setImageSno(String imageSno) {
        this.imageSno = imageSno;
    }

    public void setHisApplyId(String hisApplyId) {
        this.hisApplyId = hisApplyId;
    }

    public void setReportDoctorName(String reportDoctorName) {
        this.reportDoctorName = reportDoctorName;
    }

    public void setApplyDeptName(String applyDeptName) {
        this.applyDeptName = applyDeptName;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setEmergencyFlag(String emergencyFlag) {
        this.emergencyFlag = emergencyFlag;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMasculine(String masculine) {
        this.masculine = masculine;
    }

    public void setEyeSee(String eyeSee) {
        this.eyeSee = eyeSee;
    }

    /**
     * The last setter, like every other, returns nothing and does no validation, so calls cannot
     * be chained.
     */
    public void setImageNum(String imageNum) {
        this.imageNum = imageNum;
    }
}
