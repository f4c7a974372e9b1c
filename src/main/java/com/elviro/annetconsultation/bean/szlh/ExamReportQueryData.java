/*
 * Carries nine text values for querying an exam report, each reached only through a plain getter
 * and setter pair with no shared logic between them. Nothing is checked or converted: a setter
 * stores the given reference as is, including null or an empty string, and a getter returns null
 * for any field never set. Because it implements Serializable and holds only Strings, an instance
 * can be written with Java serialization as it is.
 */
package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

public class ExamReportQueryData implements Serializable {

    /**
     * Each field starts as null, since no constructor or initializer fills them.
     */
    private String cardNo;
    private String checkItem;
    private String checkSerialNum;
    /**
     * Times are kept as text, so any ordering or range check on checkTime or reportTime must parse
     * them first.
     */
    private String checkTime;
    private String deviceTypeName;
    private String patientType;
    private String queryData;
    private String reportTime;
    private String studyId;

    public String getCardNo() {
        return cardNo;
    }

    public String getCheckItem() {
        return checkItem;
    }

    public String getCheckSerialNum() {
        return checkSerialNum;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getPatientType() {
        return patientType;
    }

    public String getQueryData() {
        return queryData;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCheckItem(String checkItem) {
        this.checkItem = checkItem;
    }

    public void setCheckSerialNum(String checkSerialNum) {
        this.checkSerialNum = checkSerialNum;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }
}
