/*
 * Holds one flat laboratory result record as plain strings, putting patient, department,
 * physician, date, specimen and result values on one object. Callers fill it through the setters
 * and read it back through the getters. Each accessor reads or writes only its own field, so no
 * value is checked, converted or derived from another. Every field starts as null and stays null
 * until it is set. Because the class is Serializable, Java serialization writes out every field
 * listed here.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding, removing
 * or retyping a field changes it, so instances serialized before the change no longer read back.
 * No equals, hashCode or toString is overridden, so two records with identical fields compare
 * unequal and print as the class name with a hash.
 */
public class AssayDetailNew implements Serializable {
    /**
     * The department code and its name are set through separate setters, and nothing keeps them in
     * step, so a caller that changes one must also change the other.
     */
    private String labDeptCode;   //开单科室 code
    private String labDept;       //开单科室 name
    private String bedNo;
    private String name;
    private String remark;
    private String gender;
    /**
     * Age is a string whose unit sits apart in ageUnit, so reading a comparable age needs both
     * fields, and nothing here parses or checks either one.
     */
    private String age;
    private String specimenType;
    private String itemCode;
    /**
     * This field, like processDate, labDate, verifyDate, inspectionDate and printDate, holds an
     * unparsed string, so its format is whatever the caller supplied, and comparing two of them
     * with String.compareTo orders them by characters, not by time.
     */
    private String reportDate;
    private String sampleId;
    private String cardNo;
    private String patientIdClass;
    private String adviceNo;
    /**
     * The ordering physician, the sender and the verifier each have a code field and a name field
     * with separate setters, and no step ties a code to its name.
     */
    private String labPhysicianCode;
    private String reportPhysicianCode;
    private String institutionCode;
    private String labSendCode;
    private String labSendDeptCode;
    private String labVerifyCode;
    private String labSendDept;
    private String labSendName;
    private String labVerifyName;
    private String labPhysicianName;
    private String processDate;
    private String labDate;
    private String verifyDate;
    private String reportPhysicianName;
    private String diagnosis;
    private String applyWard;
    private String inspectionDate;
    private String resultCode;       //序号 code
    /**
     * resultNum, resultDesc, resultUnit and resultReference are all text, so a reader must parse a
     * numeric result itself, and an empty or non-numeric value is stored as given.
     */
    private String resultNum;
    private String resultDesc;
    private String resultUnit;
    private String resultReference;
    private String combName;
    private String printDate;
    private String printSno;
    private String instrumentation;
    private String reportType;
    private String enName;
    private String chName;
    /**
     * fee is held as a string, so any arithmetic needs parsing by the caller, and malformed text
     * fails there rather than when it is set.
     */
    private String fee;
    private String ageUnit;
    private String reportCardName;

    /**
     * Each getter returns its field directly, including null for a field that was never set, and
     * no default or empty string is put in its place.
     */
    public String getAdviceNo() {
        return adviceNo;
    }

    public String getAge() {
        return age;
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    public String getApplyWard() {
        return applyWard;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getChName() {
        return chName;
    }

    public String getCombName() {
        return combName;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getEnName() {
        return enName;
    }

    public String getFee() {
        return fee;
    }

    public String getGender() {
        return gender;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public String getInstitutionCode() {
        return institutionCode;
    }

    public String getInstrumentation() {
        return instrumentation;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getLabDate() {
        return labDate;
    }

    public String getLabDept() {
        return labDept;
    }

    public String getLabDeptCode() {
        return labDeptCode;
    }

    public String getLabPhysicianCode() {
        return labPhysicianCode;
    }

    public String getLabPhysicianName() {
        return labPhysicianName;
    }

    public String getLabSendCode() {
        return labSendCode;
    }

    public String getLabSendDept() {
        return labSendDept;
    }

    public String getLabSendDeptCode() {
        return labSendDeptCode;
    }

    public String getLabSendName() {
        return labSendName;
    }

    public String getLabVerifyCode() {
        return labVerifyCode;
    }

    public String getLabVerifyName() {
        return labVerifyName;
    }

    public String getName() {
        return name;
    }

    public String getPatientIdClass() {
        return patientIdClass;
    }

    public String getPrintDate() {
        return printDate;
    }

    public String getPrintSno() {
        return printSno;
    }

    public String getProcessDate() {
        return processDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getReportCardName() {
        return reportCardName;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getReportPhysicianCode() {
        return reportPhysicianCode;
    }

    public String getReportPhysicianName() {
        return reportPhysicianName;
    }

    public String getReportType() {
        return reportType;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getResultNum() {
        return resultNum;
    }

    public String getResultReference() {
        return resultReference;
    }

    public String getResultUnit() {
        return resultUnit;
    }

    public String getSampleId() {
        return sampleId;
    }

    public String getSpecimenType() {
        return specimenType;
    }

    public String getVerifyDate() {
        return verifyDate;
    }

    /**
     * Each setter stores its argument unchanged, accepting null, empty or blank strings, and
     * overwrites any earlier value, and no other field on the object changes.
     */
    public void setAdviceNo(String adviceNo) {
        this.adviceNo = adviceNo;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit;
    }

    public void setApplyWard(String applyWard) {
        this.applyWard = applyWard;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public void setCombName(String combName) {
        this.combName = combName;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public void setInstitutionCode(String institutionCode) {
        this.institutionCode = institutionCode;
    }

    public void setInstrumentation(String instrumentation) {
        this.instrumentation = instrumentation;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setLabDate(String labDate) {
        this.labDate = labDate;
    }

    public void setLabDept(String labDept) {
        this.labDept = labDept;
    }

    public void setLabDeptCode(String labDeptCode) {
        this.labDeptCode = labDeptCode;
    }

    public void setLabPhysicianCode(String labPhysicianCode) {
        this.labPhysicianCode = labPhysicianCode;
    }

    public void setLabPhysicianName(String labPhysicianName) {
        this.labPhysicianName = labPhysicianName;
    }

    public void setLabSendCode(String labSendCode) {
        this.labSendCode = labSendCode;
    }

    public void setLabSendDept(String labSendDept) {
        this.labSendDept = labSendDept;
    }

    public void setLabSendDeptCode(String labSendDeptCode) {
        this.labSendDeptCode = labSendDeptCode;
    }

    public void setLabSendName(String labSendName) {
        this.labSendName = labSendName;
    }

    public void setLabVerifyCode(String labVerifyCode) {
        this.labVerifyCode = labVerifyCode;
    }

    public void setLabVerifyName(String labVerifyName) {
        this.labVerifyName = labVerifyName;
    }

    /**
     * Setters may be called in any order and any number of times, and the object holds no state
     * beyond these fields, so the last call for a field wins.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPatientIdClass(String patientIdClass) {
        this.patientIdClass = patientIdClass;
    }

    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }

    public void setPrintSno(String printSno) {
        this.printSno = printSno;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReportCardName(String reportCardName) {
        this.reportCardName = reportCardName;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setReportPhysicianCode(String reportPhysicianCode) {
        this.reportPhysicianCode = reportPhysicianCode;
    }

    public void setReportPhysicianName(String reportPhysicianName) {
        this.reportPhysicianName = reportPhysicianName;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * resultCode and resultNum are independent, so setting one neither clears nor updates the
     * other.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setResultNum(String resultNum) {
        this.resultNum = resultNum;
    }

    public void setResultReference(String resultReference) {
        this.resultReference = resultReference;
    }

    public void setResultUnit(String resultUnit) {
        this.resultUnit = resultUnit;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public void setSpecimenType(String specimenType) {
        this.specimenType = specimenType;
    }

    /**
     * verifyDate is not checked against reportDate or labDate, so a record can hold these dates in
     * any order.
     */
    public void setVerifyDate(String verifyDate) {
        this.verifyDate = verifyDate;
    }
}
