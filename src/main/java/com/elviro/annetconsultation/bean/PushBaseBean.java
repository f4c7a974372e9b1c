/*
 * Holds a record of string fields plus two optional lists of nested beans, filled by setters and
 * read by getters. String fields start non-null, with pushType and isRead at "0", while both lists
 * start null. Reading isRead is not passive: once a checker name is present, the getter promotes
 * the flag to "1" and stores that change on the bean.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing a member breaks reading previously serialized instances.
 */
public class PushBaseBean implements Serializable {
    private String type = "";
    private String virtualType  = "";
    private String pushFlag  = "";
    private String count  = "";
    private String index  = "";
    private String hospitalCode  = "";
    private String patientSno  = "";
    private String name  = "";
    private String bedNum  = "";
    private String pushType  = "0";

    private String title  = "";
    private String examineTime  = "";
    private String pushMsgTime  = "";
    private String descJson  = "";
    private String isRead  = "0";   //没有检查者时为未读
    private String checkerName  = "";//检查者
    private String checkerTime  = "";//检查者时间

    /**
     * Starts null rather than empty, so callers must check for null before iterating; the getter
     * returns this same list object, so changes made through it change the bean.
     */
    private List<CriticalValueBean> criticalValues = null;  //危机值
    /**
     * Same null start and shared-reference behaviour as criticalValues.
     */
    private List<MedicalInsuranceBean> medicalInsurances = null;



    public String getBedNum() {
        return bedNum;
    }

    public String getCheckerName() {
        return checkerName;
    }

    public String getCheckerTime() {
        return checkerTime;
    }

    public String getCount() {
        return count;
    }

    public List<CriticalValueBean> getCriticalValues() {
        return criticalValues;
    }

    public String getDescJson() {
        return descJson;
    }

    public String getExamineTime() {
        return examineTime;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getIndex() {
        return index;
    }

    public String getIsRead() {
        // Requires isRead to be non-null, since equals is called on it; after setIsRead(null),
        // this getter throws NullPointerException.
        if (isRead.equals("0") && !CommonUtil.isBlank(checkerName)){
            // The promotion is written back, so it persists: with isRead "0" and checkerName "x",
            // the first read returns "1", and clearing checkerName afterwards still leaves "1".
            // Storing "0" again through setIsRead while checkerName is non-blank is undone on the
            // next read.
            isRead = "1";
        }
        return isRead;
    }

    public List<MedicalInsuranceBean> getMedicalInsurances() {
        return medicalInsurances;
    }

    public String getName() {
        return name;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public String getPushFlag() {
        return pushFlag;
    }

    public String getPushMsgTime() {
        return pushMsgTime;
    }

    public String getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVirtualType() {
        return virtualType;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    /**
     * A non-blank name makes the next getIsRead return "1" if isRead is still "0".
     */
    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public void setCheckerTime(String checkerTime) {
        this.checkerTime = checkerTime;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCriticalValues(List<CriticalValueBean> criticalValues) {
        this.criticalValues = criticalValues;
    }

    public void setDescJson(String descJson) {
        this.descJson = descJson;
    }

    public void setExamineTime(String examineTime) {
        this.examineTime = examineTime;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setMedicalInsurances(List<MedicalInsuranceBean> medicalInsurances) {
        this.medicalInsurances = medicalInsurances;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public void setPushFlag(String pushFlag) {
        this.pushFlag = pushFlag;
    }

    public void setPushMsgTime(String pushMsgTime) {
        this.pushMsgTime = pushMsgTime;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVirtualType(String virtualType) {
        this.virtualType = virtualType;
    }

    @Override
    public String toString() {
        // Reads isRead straight from the field, so a checked bean shows "0" here until getIsRead
        // has run once; checkerName and checkerTime are left out, and each list prints through its
        // own toString or as null.
        return "PushBaseBean{" +
                "type='" + type + '\'' +
                ", virtualType='" + virtualType + '\'' +
                ", pushFlag='" + pushFlag + '\'' +
                ", count='" + count + '\'' +
                ", index='" + index + '\'' +
                ", hospitalCode='" + hospitalCode + '\'' +
                ", patientSno='" + patientSno + '\'' +
                ", name='" + name + '\'' +
                ", bedNum='" + bedNum + '\'' +
                ", pushType='" + pushType + '\'' +
                ", title='" + title + '\'' +
                ", examineTime='" + examineTime + '\'' +
                ", pushMsgTime='" + pushMsgTime + '\'' +
                ", descJson='" + descJson + '\'' +
                ", isRead='" + isRead + '\'' +
                ", criticalValues=" + criticalValues +
                ", medicalInsurances=" + medicalInsurances +
                '}';
    }
}
