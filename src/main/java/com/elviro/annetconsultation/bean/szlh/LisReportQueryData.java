/*
 * Holds eight text fields for a lab report query, with one getter and setter per field and no
 * other behaviour. Setters keep whatever string they get, null included, and the fields share no
 * state or call order, so they can be set in any sequence.
 */
package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

public class LisReportQueryData implements Serializable {

    private String cardNo;
    /**
     * processDate and reportDate are plain strings with no date format enforced here, so callers
     * that compare them must parse them first.
     */
    private String processDate;
    private String queryData;
    private String reportCardName;
    private String reportDate;
    private String reportDoctor;
    private String sampleId;
    private String type;

    public String getCardNo() {
        return cardNo;
    }

    public String getProcessDate() {
        return processDate;
    }

    public String getQueryData() {
        return queryData;
    }

    public String getReportCardName() {
        return reportCardName;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getReportDoctor() {
        return reportDoctor;
    }

    public String getSampleId() {
        return sampleId;
    }

    public String getType() {
        return type;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public void setReportCardName(String reportCardName) {
        this.reportCardName = reportCardName;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setReportDoctor(String reportDoctor) {
        this.reportDoctor = reportDoctor;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    /**
     * Stores type as given, without restricting it to any set of values.
     */
    public void setType(String type) {
        this.type = type;
    }
}
