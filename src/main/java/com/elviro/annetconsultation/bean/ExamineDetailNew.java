/*
 * Holds one examination record as a flat set of String properties, each read and written through
 * its own getter and setter with no other logic. Every value, including counts, fees, ages and
 * dates, is kept as text exactly as given, so parsing, validation and keeping related fields
 * consistent are left to callers. No call order is required: a getter returns null until its
 * setter has run, and each setter overwrites without any check. Because the class is Serializable,
 * its set of fields defines the serialized form of an instance.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * Java derives the stream version of this Serializable class from the class's structure, so
 * adding, removing or renaming a field makes instances written before the change unreadable
 * afterwards. Equality and hashing come from Object, so two instances with identical field values
 * are still unequal and fall into different hash buckets.
 */
public class ExamineDetailNew implements Serializable {

    /**
     * Identifiers such as this one, patientId, accessionNumber, hisExamNo and seriesId are stored
     * independently; nothing here links them or checks that they describe the same record.
     */
    private String studyId;
    private String checkPurpose;
    private String idCard;
    private String lodgeDoctor;
    private String lodgeSection;
    private String lodgeHospital;
    private String inPatientNo;
    private String inHospitalNo;
    /**
     * Fee values stay text, and fee, totalFee and recordFee are separate fields, so setting fee to
     * "20" leaves totalFee unchanged and any sum must be computed by the caller.
     */
    private String fee;
    private String name;
    private String direction;
    /**
     * Height and weight are strings too, so a reader must parse a value such as "170";
     * Integer.parseInt throws NumberFormatException for both null and "", so an unset or blank
     * field must be checked before conversion.
     */
    private String sheight;
    private String sweight;
    private String stuinsuid;
    private String sex;
    private String jpzl;
    private String chiefDoctor;
    private String maritalState;
    private String cardNo;
    private String cardType;
    private String regionNo;
    private String phone;
    /**
     * status and regStatus are two separate strings; changing one never updates the other.
     */
    private String status;
    private String race;
    /**
     * checkDate and checkTime are stored apart, so a combined moment must be assembled by the
     * caller from both fields.
     */
    private String checkDate;
    /**
     * Age and birthDate are independent; storing age "30" alongside a birthDate that implies
     * another age is accepted without complaint.
     */
    private String age;
    /**
     * Dates such as birthDate, lodgeDate, checkDate and reportDate are plain text in whatever
     * layout the source supplies; comparing them as strings orders them correctly only when every
     * value shares one fixed, zero-padded layout.
     */
    private String birthDate;
    private String lodgeDate;
    private String checkDoctor;
    private String operateDoctor;
    private String reportDoctor;
    private String diagaccord;
    private String rechiefDoctor;
    private String address;
    private String checkTime;
    private String laterDoctor;
    private String laterDate;
    private String putinStorage;
    private String laterInfo;
    /**
     * Counts such as imageCount, instanceNumber, exposalTimes and agentCount are text, so sorting
     * them as strings puts "10" before "9"; parse them first when numeric order matters.
     */
    private String imageCount;
    private String instanceNumber;
    private String photoNo;
    private String jp8;
    private String jp12;
    private String jp17;
    /**
     * Although the name reads like a flag, this is a String, so the JavaBeans property derived
     * from getIsTechReadPic is isTechReadPic rather than techReadPic; the same holds for
     * isConsultation.
     */
    private String isTechReadPic;
    private String layerNo;
    private String roomNo;
    private String floorNo;
    private String bedNo;
    private String px;
    /**
     * The getClassName and setClassName pair yields a bean property named className, which does
     * not collide with the read-only class property that bean introspection reports from
     * Object.getClass.
     */
    private String className;
    private String result;
    private String exposalTimes;
    private String agentSpeed;
    private String agentKind;
    private String agentCount;
    private String degree;
    private String totalFee;
    private String recordFee;
    private String hisExamNo;
    private String fmri;
    private String reportDate;
    /**
     * isConsultation and consultationFlag are separate strings; no code here keeps them in
     * agreement.
     */
    private String isConsultation;
    private String accessionNumber;
    private String method;
    private String eyeSee;
    private String patientId;
    private String consultationFlag;
    private String cxPrintFlag;
    private String nurse;
    private String regStatus;
    private String partOfCheck;
    private String dormitoryNo;
    /**
     * operateDoctor, operateDoctor1 and operateDoctor2 are three separate slots; setting one never
     * fills or clears the others.
     */
    private String operateDoctor1;
    private String operateDoctor2;
    private String enrolDoctor;
    private String enrolTime;
    private String exigence;
    private String clinicNo;
    private String icCardNo;
    private String priority;
    private String clinicalIsInPatient;
    private String zipCode;
    private String profession;
    private String flatorPower;
    private String placeOfBirth;
    private String engName;
    private String costType;
    private String seriesId;
    /**
     * With two leading capitals, JavaBeans decapitalization leaves the name unchanged, so
     * getMASCULINE and setMASCULINE map to a property named MASCULINE, which matches the field
     * exactly.
     */
    private String MASCULINE;
    private String diagnosis;
    private String diagnosisRate;
    private String diseaseName;
    private String otherTestResult;
    private String pastHistory;
    private String remark;
    private String surgeryHistory;
    private String surgeryResult;

    /**
     * Each getter returns the stored reference directly; because String is immutable, a caller
     * cannot alter the bean through the returned value, and a field that was never set returns
     * null.
     */
    public String getStudyId() {
        return studyId;
    }

    public String getCheckPurpose() {
        return checkPurpose;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getLodgeDoctor() {
        return lodgeDoctor;
    }

    public String getLodgeSection() {
        return lodgeSection;
    }

    public String getLodgeHospital() {
        return lodgeHospital;
    }

    public String getInPatientNo() {
        return inPatientNo;
    }

    public String getInHospitalNo() {
        return inHospitalNo;
    }

    public String getFee() {
        return fee;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public String getSheight() {
        return sheight;
    }

    public String getSweight() {
        return sweight;
    }

    public String getStuinsuid() {
        return stuinsuid;
    }

    public String getSex() {
        return sex;
    }

    public String getJpzl() {
        return jpzl;
    }

    public String getChiefDoctor() {
        return chiefDoctor;
    }

    public String getMaritalState() {
        return maritalState;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getRegionNo() {
        return regionNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getRace() {
        return race;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public String getAge() {
        return age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getLodgeDate() {
        return lodgeDate;
    }

    public String getCheckDoctor() {
        return checkDoctor;
    }

    public String getOperateDoctor() {
        return operateDoctor;
    }

    public String getReportDoctor() {
        return reportDoctor;
    }

    public String getDiagaccord() {
        return diagaccord;
    }

    public String getRechiefDoctor() {
        return rechiefDoctor;
    }

    public String getAddress() {
        return address;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getLaterDoctor() {
        return laterDoctor;
    }

    public String getLaterDate() {
        return laterDate;
    }

    public String getPutinStorage() {
        return putinStorage;
    }

    public String getLaterInfo() {
        return laterInfo;
    }

    public String getImageCount() {
        return imageCount;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public String getPhotoNo() {
        return photoNo;
    }

    public String getJp8() {
        return jp8;
    }

    public String getJp12() {
        return jp12;
    }

    public String getJp17() {
        return jp17;
    }

    public String getIsTechReadPic() {
        return isTechReadPic;
    }

    public String getLayerNo() {
        return layerNo;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getFloorNo() {
        return floorNo;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getPx() {
        return px;
    }

    public String getClassName() {
        return className;
    }

    public String getResult() {
        return result;
    }

    public String getExposalTimes() {
        return exposalTimes;
    }

    public String getAgentSpeed() {
        return agentSpeed;
    }

    public String getAgentKind() {
        return agentKind;
    }

    public String getAgentCount() {
        return agentCount;
    }

    public String getDegree() {
        return degree;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getRecordFee() {
        return recordFee;
    }

    public String getHisExamNo() {
        return hisExamNo;
    }

    public String getFmri() {
        return fmri;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getIsConsultation() {
        return isConsultation;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public String getMethod() {
        return method;
    }

    public String getEyeSee() {
        return eyeSee;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getConsultationFlag() {
        return consultationFlag;
    }

    public String getCxPrintFlag() {
        return cxPrintFlag;
    }

    public String getNurse() {
        return nurse;
    }

    public String getRegStatus() {
        return regStatus;
    }

    public String getPartOfCheck() {
        return partOfCheck;
    }

    public String getDormitoryNo() {
        return dormitoryNo;
    }

    public String getOperateDoctor1() {
        return operateDoctor1;
    }

    public String getOperateDoctor2() {
        return operateDoctor2;
    }

    public String getEnrolDoctor() {
        return enrolDoctor;
    }

    public String getEnrolTime() {
        return enrolTime;
    }

    public String getExigence() {
        return exigence;
    }

    public String getClinicNo() {
        return clinicNo;
    }

    public String getIcCardNo() {
        return icCardNo;
    }

    public String getPriority() {
        return priority;
    }

    public String getClinicalIsInPatient() {
        return clinicalIsInPatient;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getProfession() {
        return profession;
    }

    public String getFlatorPower() {
        return flatorPower;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getEngName() {
        return engName;
    }

    public String getCostType() {
        return costType;
    }

    public String getSeriesId() {
        return seriesId;
    }

    /**
     * This accessor keeps the all-capitals spelling of its field, so callers must use getMASCULINE
     * and not a mixed-case form.
     */
    public String getMASCULINE() {
        return MASCULINE;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getDiagnosisRate() {
        return diagnosisRate;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public String getOtherTestResult() {
        return otherTestResult;
    }

    public String getPastHistory() {
        return pastHistory;
    }

    public String getRemark() {
        return remark;
    }

    public String getSurgeryHistory() {
        return surgeryHistory;
    }

    public String getSurgeryResult() {
        return surgeryResult;
    }

    /**
     * Setters store the argument as it is, with no trimming, null check or format check; a later
     * call replaces the earlier value, and passing null clears the field.
     */
    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setCheckPurpose(String checkPurpose) {
        this.checkPurpose = checkPurpose;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setLodgeDoctor(String lodgeDoctor) {
        this.lodgeDoctor = lodgeDoctor;
    }

    public void setLodgeSection(String lodgeSection) {
        this.lodgeSection = lodgeSection;
    }

    public void setLodgeHospital(String lodgeHospital) {
        this.lodgeHospital = lodgeHospital;
    }

    public void setInPatientNo(String inPatientNo) {
        this.inPatientNo = inPatientNo;
    }

    public void setInHospitalNo(String inHospitalNo) {
        this.inHospitalNo = inHospitalNo;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSheight(String sheight) {
        this.sheight = sheight;
    }

    public void setSweight(String sweight) {
        this.sweight = sweight;
    }

    public void setStuinsuid(String stuinsuid) {
        this.stuinsuid = stuinsuid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setJpzl(String jpzl) {
        this.jpzl = jpzl;
    }

    public void setChiefDoctor(String chiefDoctor) {
        this.chiefDoctor = chiefDoctor;
    }

    public void setMaritalState(String maritalState) {
        this.maritalState = maritalState;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setRegionNo(String regionNo) {
        this.regionNo = regionNo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setLodgeDate(String lodgeDate) {
        this.lodgeDate = lodgeDate;
    }

    public void setCheckDoctor(String checkDoctor) {
        this.checkDoctor = checkDoctor;
    }

    public void setOperateDoctor(String operateDoctor) {
        this.operateDoctor = operateDoctor;
    }

    public void setReportDoctor(String reportDoctor) {
        this.reportDoctor = reportDoctor;
    }

    public void setDiagaccord(String diagaccord) {
        this.diagaccord = diagaccord;
    }

    public void setRechiefDoctor(String rechiefDoctor) {
        this.rechiefDoctor = rechiefDoctor;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setLaterDoctor(String laterDoctor) {
        this.laterDoctor = laterDoctor;
    }

    public void setLaterDate(String laterDate) {
        this.laterDate = laterDate;
    }

    public void setPutinStorage(String putinStorage) {
        this.putinStorage = putinStorage;
    }

    public void setLaterInfo(String laterInfo) {
        this.laterInfo = laterInfo;
    }

    public void setImageCount(String imageCount) {
        this.imageCount = imageCount;
    }

    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public void setPhotoNo(String photoNo) {
        this.photoNo = photoNo;
    }

    public void setJp8(String jp8) {
        this.jp8 = jp8;
    }

    public void setJp12(String jp12) {
        this.jp12 = jp12;
    }

    public void setJp17(String jp17) {
        this.jp17 = jp17;
    }

    public void setIsTechReadPic(String isTechReadPic) {
        this.isTechReadPic = isTechReadPic;
    }

    public void setLayerNo(String layerNo) {
        this.layerNo = layerNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public void setFloorNo(String floorNo) {
        this.floorNo = floorNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setExposalTimes(String exposalTimes) {
        this.exposalTimes = exposalTimes;
    }

    public void setAgentSpeed(String agentSpeed) {
        this.agentSpeed = agentSpeed;
    }

    public void setAgentKind(String agentKind) {
        this.agentKind = agentKind;
    }

    public void setAgentCount(String agentCount) {
        this.agentCount = agentCount;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setRecordFee(String recordFee) {
        this.recordFee = recordFee;
    }

    public void setHisExamNo(String hisExamNo) {
        this.hisExamNo = hisExamNo;
    }

    public void setFmri(String fmri) {
        this.fmri = fmri;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setIsConsultation(String isConsultation) {
        this.isConsultation = isConsultation;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setEyeSee(String eyeSee) {
        this.eyeSee = eyeSee;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setConsultationFlag(String consultationFlag) {
        this.consultationFlag = consultationFlag;
    }

    public void setCxPrintFlag(String cxPrintFlag) {
        this.cxPrintFlag = cxPrintFlag;
    }

    public void setNurse(String nurse) {
        this.nurse = nurse;
    }

    public void setRegStatus(String regStatus) {
        this.regStatus = regStatus;
    }

    public void setPartOfCheck(String partOfCheck) {
        this.partOfCheck = partOfCheck;
    }

    public void setDormitoryNo(String dormitoryNo) {
        this.dormitoryNo = dormitoryNo;
    }

    public void setOperateDoctor1(String operateDoctor1) {
        this.operateDoctor1 = operateDoctor1;
    }

    public void setOperateDoctor2(String operateDoctor2) {
        this.operateDoctor2 = operateDoctor2;
    }

    public void setEnrolDoctor(String enrolDoctor) {
        this.enrolDoctor = enrolDoctor;
    }

    public void setEnrolTime(String enrolTime) {
        this.enrolTime = enrolTime;
    }

    public void setExigence(String exigence) {
        this.exigence = exigence;
    }

    public void setClinicNo(String clinicNo) {
        this.clinicNo = clinicNo;
    }

    public void setIcCardNo(String icCardNo) {
        this.icCardNo = icCardNo;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setClinicalIsInPatient(String clinicalIsInPatient) {
        this.clinicalIsInPatient = clinicalIsInPatient;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setFlatorPower(String flatorPower) {
        this.flatorPower = flatorPower;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public void setCostType(String costType) {
        this.costType = costType;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setMASCULINE(String MASCULINE) {
        // The parameter shadows the field of the same name, so the this qualifier is what makes
        // the assignment reach the field; without it the parameter would be assigned to itself and
        // the field would stay unchanged.
        this.MASCULINE = MASCULINE;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setDiagnosisRate(String diagnosisRate) {
        this.diagnosisRate = diagnosisRate;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public void setOtherTestResult(String otherTestResult) {
        this.otherTestResult = otherTestResult;
    }

    public void setPastHistory(String pastHistory) {
        this.pastHistory = pastHistory;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSurgeryHistory(String surgeryHistory) {
        this.surgeryHistory = surgeryHistory;
    }

    /**
     * surgeryResult and surgeryHistory are set separately, and nothing requires one to be set
     * before the other.
     */
    public void setSurgeryResult(String surgeryResult) {
        this.surgeryResult = surgeryResult;
    }
}
