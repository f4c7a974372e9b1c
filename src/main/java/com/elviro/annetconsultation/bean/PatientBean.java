/*
 * Carries one patient's record as mostly string fields that setters fill and getters read, and it
 * is Serializable so instances can go through Java serialization. Every String field starts
 * non-null, mostly empty and a few at "0", so reads return "" rather than null unless a setter
 * stores null. The only computed read is the day count, which prefers a value derived from
 * patientStartTime through CommonUtil over the stored count. PatientBeanComparator sorts instances
 * by bedNo.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;

import java.io.Serializable;

public class PatientBean implements Serializable {
    /**
     * Fixing the UID keeps the class version stable when fields are added or removed; changing it
     * makes previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String treatType = "";
    private String patientState = "";
    private String patientName = "";
    private String age = "";
    private String birthday = "";
    private String patientNo = "";//病历号
    private String patientStartTime = "";
    private String patientEndTime = "";

    private String deptName = "";
    private String idNo = "";
    private String bqId = "";
    /**
     * Sort key for PatientBeanComparator, which compares runs of digits by numeric value, so "2"
     * sorts before "10" (one significant digit against two), puts digits before other characters,
     * compares letters case-insensitively and puts a null bedNo before any non-null one.
     */
    private String bedNo = "";
    private String deptNo = "";
    private String gender = "";
    private String patientSno = "";
    private String operationPatient = "";//是否手术病人
    /**
     * concerned and marked default to "0" rather than "", so a bean that never had these set still
     * holds "0" for them.
     */
    private String concerned = "0";
    private String marked = "0";//是否标记
    private String doctorCode  = "";
    private String admittedDoctor  = "";
    private String doctorName  = "";
    private String treatmentDoctor  = "";
    private String bedDoctor  = "";
    private String nursingGrade  = "";
    /**
     * Stored fallback for the day count; getOnHospitalDays returns it only while patientStartTime
     * is blank.
     */
    private String onHospitalDays  = "";
    /**
     * Plain int that defaults to 0; this class only reads it in its accessor and in toString.
     */
    private int position  = 0;
    private String hospital  = "";
    private String firstCourse  = "";    //是否第一病程
    private String criticalPatient  = "";    //是否危重症患者
    private String isFirst  = "";

    private String patientIndex  = "";
    private String healthcard  = "";//医保卡号
    private String patientmark  = "";

    public String getAdmittedDoctor() {
        return admittedDoctor;
    }

    public String getAge() {
        return age;
    }

    public String getBedDoctor() {
        return bedDoctor;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBqId() {
        return bqId;
    }

    public String getConcerned() {
        return concerned;
    }

    public String getCriticalPatient() {
        return criticalPatient;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptNo() {
        return deptNo;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getFirstCourse() {
        return firstCourse;
    }

    public String getGender() {
        return gender;
    }

    public String getHealthcard() {
        return healthcard;
    }

    public String getHospital() {
        return hospital;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public String getMarked() {
        return marked;
    }

    public String getNursingGrade() {
        return nursingGrade;
    }

    /**
     * Computes the count on each call rather than storing it: with a non-blank patientStartTime
     * the stored onHospitalDays is ignored, and CommonUtil.getDaysSince decides both the value and
     * its format.
     */
    public String getOnHospitalDays() {
        if (!CommonUtil.isBlank(patientStartTime)){
            return  CommonUtil.getDaysSince(patientStartTime);
        }else{
            // Reached when CommonUtil.isBlank judges patientStartTime blank, and returns whatever
            // setOnHospitalDays last stored, "" by default.
            return onHospitalDays;
        }

    }

    public String getOperationPatient() {
        return operationPatient;
    }

    public String getPatientEndTime() {
        return patientEndTime;
    }

    public String getPatientIndex() {
        return patientIndex;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public String getPatientStartTime() {
        return patientStartTime;
    }

    public String getPatientState() {
        return patientState;
    }

    public String getPatientmark() {
        return patientmark;
    }

    public int getPosition() {
        return position;
    }

    public String getTreatType() {
        return treatType;
    }

    public String getTreatmentDoctor() {
        return treatmentDoctor;
    }

    public void setAdmittedDoctor(String admittedDoctor) {
        this.admittedDoctor = admittedDoctor;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBedDoctor(String bedDoctor) {
        this.bedDoctor = bedDoctor;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBqId(String bqId) {
        this.bqId = bqId;
    }

    public void setConcerned(String concerned) {
        this.concerned = concerned;
    }

    public void setCriticalPatient(String criticalPatient) {
        this.criticalPatient = criticalPatient;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDeptNo(String deptNo) {
        this.deptNo = deptNo;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setFirstCourse(String firstCourse) {
        this.firstCourse = firstCourse;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHealthcard(String healthcard) {
        this.healthcard = healthcard;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    public void setMarked(String marked) {
        this.marked = marked;
    }

    public void setNursingGrade(String nursingGrade) {
        this.nursingGrade = nursingGrade;
    }

    /**
     * Has no visible effect through getOnHospitalDays once patientStartTime is non-blank, though
     * toString still prints this stored value.
     */
    public void setOnHospitalDays(String onHospitalDays) {
        this.onHospitalDays = onHospitalDays;
    }

    public void setOperationPatient(String operationPatient) {
        this.operationPatient = operationPatient;
    }

    public void setPatientEndTime(String patientEndTime) {
        this.patientEndTime = patientEndTime;
    }

    public void setPatientIndex(String patientIndex) {
        this.patientIndex = patientIndex;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    /**
     * Changing the start time also changes what getOnHospitalDays returns, because that getter
     * derives its result from this field whenever the field is non-blank.
     */
    public void setPatientStartTime(String patientStartTime) {
        this.patientStartTime = patientStartTime;
    }

    public void setPatientState(String patientState) {
        this.patientState = patientState;
    }

    public void setPatientmark(String patientmark) {
        this.patientmark = patientmark;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTreatType(String treatType) {
        this.treatType = treatType;
    }

    public void setTreatmentDoctor(String treatmentDoctor) {
        this.treatmentDoctor = treatmentDoctor;
    }

    @Override
    public String toString() {
        // Builds the text from the raw fields, so onHospitalDays appears as stored rather than as
        // getOnHospitalDays would compute it; admittedDoctor, doctorName, criticalPatient,
        // healthcard and patientmark are not included.
        return "PatientBean{" +
                "patientName='" + patientName + '\'' +
                ", age='" + age + '\'' +
                ", birthday='" + birthday + '\'' +
                ", patientNo='" + patientNo + '\'' +
                ", patientStartTime='" + patientStartTime + '\'' +
                ", patientEndTime='" + patientEndTime + '\'' +
                ", deptName='" + deptName + '\'' +
                ", idNo='" + idNo + '\'' +
                ", treatType='" + treatType + '\'' +
                ", bqId='" + bqId + '\'' +
                ", bedNo='" + bedNo + '\'' +
                ", deptNo='" + deptNo + '\'' +
                ", gender='" + gender + '\'' +
                ", patientSno='" + patientSno + '\'' +
                ", patientState='" + patientState + '\'' +
                ", operationPatient='" + operationPatient + '\'' +
                ", concerned='" + concerned + '\'' +
                ", marked='" + marked + '\'' +
                ", doctorCode='" + doctorCode + '\'' +
                ", treatmentDoctor='" + treatmentDoctor + '\'' +
                ", nursingGrade='" + nursingGrade + '\'' +
                ", onHospitalDays='" + onHospitalDays + '\'' +
                ", position=" + position +
                ", hospital='" + hospital + '\'' +
                ", firstCourse='" + firstCourse + '\'' +
                ", isFirst='" + isFirst + '\'' +
                ", bedDoctor='" + bedDoctor + '\'' +
                ", patientIndex='" + patientIndex + '\'' +
                '}';
    }
}
