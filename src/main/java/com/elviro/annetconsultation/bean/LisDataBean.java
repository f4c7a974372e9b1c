/*
 * Holds one examination result row as plain strings: patient and hospital identifiers, the examine
 * and item names and codes, the result value, unit and reference, an exception flag, and min/max
 * bounds. Every field starts as an empty string, so getters return "" rather than null unless a
 * caller passes null in. Two getters trim the item names on the way out, and two setters strip
 * characters on the way in; every other value is stored and returned unchanged. LisTimeBean keeps
 * lists of these rows and reads their exception flags to count high and low results.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;

import java.io.Serializable;

/**
 * lis数据bean
 *
 */

public class LisDataBean implements Serializable {

    /*mpiid*/
    private String mpiId = "";
    /*检验id*/
    private String examineId = "";
    /*EHRID*/
    private String ehrId = "";
    /*数据类型*/
    private String dataType = "";
    /*检查名称*/
    private String examineName = "";
    /*报告时间*/
    private String reportTime = "";
    /*患者姓名*/
    private String patientName = "";
    /*检查中文名*/
    private String itemChName = "";
    /*检查编号*/
    private String itemCode = "";
    /*检查英文名*/
    private String itemEnName = "";
    /*结果代码*/
    private String resultCode = "";
    /*结果参考值*/
    private String resultReference = "";
    /*结果单位*/
    private String resultUnit = "";
    /*结果值*/
    private String resultValue = "";
    /*真实值*/
    private String trueValue = "";
    /*申请序号*/
    private String hospitalSerialId = "";
    /*医院机构编号*/
    private String hospitalId = "";
    /*是否异常*/
    private String isException = "";
    /*序号*/
    private String sno = "";
    /*数据的最大值*/
    private String maxValue = "";
    /*数据的最小值*/
    private String minValue = "";

    /**
     * Leaves every field at its empty-string default; callers fill the fields through the setters.
     */
    public LisDataBean() {
    }

    /**
     * Sets eighteen of the twenty-one fields, so trueValue, maxValue and minValue keep their ""
     * defaults and must be set separately. Arguments are stored as given: a null here replaces the
     * empty default, and the plain getters then return that null.
     */
    public LisDataBean(String mpiId, String examineId, String ehrId, String dataType, String examineName, String reportTime
            , String patientName, String itemChName, String itemCode, String itemEnName, String resultCode, String resultReference
            , String resultUnit, String resultValue, String hospitalSerialId, String hospitalId, String isException, String sno) {
        this.mpiId = mpiId;
        this.examineId = examineId;
        this.ehrId = ehrId;
        this.dataType = dataType;
        this.examineName = examineName;
        this.reportTime = reportTime;
        this.patientName = patientName;
        this.itemChName = itemChName;
        this.itemCode = itemCode;
        this.itemEnName = itemEnName;
        this.resultCode = resultCode;
        this.resultReference = resultReference;
        this.resultUnit = resultUnit;
        this.resultValue = resultValue;
        this.hospitalSerialId = hospitalSerialId;
        this.hospitalId = hospitalId;
        this.isException = isException;
        this.sno = sno;
    }

    public String getDataType() {
        return dataType;
    }

    public String getEhrId() {
        return ehrId;
    }

    public String getExamineId() {
        return examineId;
    }


    public String getExamineName() {
        return examineName;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalSerialId() {
        return hospitalSerialId;
    }

    /**
     * LisTimeBean counts an isException of "1" as a high result and "2" as a low one; it counts
     * any other value as neither.
     */
    public String getIsException() {
        return isException;
    }

    /*输出中文名称的时候 去掉前后的空格后输出*/
    public String getItemChName() {
        // A value that CommonUtil.isBlank reports as blank comes back as "". Any other value comes
        // back without leading and trailing whitespace, so "  Glucose " returns "Glucose". The
        // stored field itself is never trimmed.
        if (CommonUtil.isBlank(itemChName)) {
            return "";
        } else {
            return itemChName.trim();
        }
    }

    public String getItemCode() {
        return itemCode;
    }

    /*输出英语名称的时候 去掉前后的空格后输出*/
    public String getItemEnName() {
        // The same rule applies as for the Chinese name: a blank value gives "", otherwise a
        // trimmed copy comes back. toString still shows the untrimmed field.
        if (CommonUtil.isBlank(itemEnName)) {
            return "";
        } else {
            return itemEnName.trim();
        }
    }

    /**
     * Returns the stripped form that setMaxValue stored, or "" if the value was never set.
     */
    public String getMaxValue() {
        return maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMpiId() {
        return mpiId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultReference() {
        return resultReference;
    }

    public String getResultUnit() {
        return resultUnit;
    }

    public String getResultValue() {
        return resultValue;
    }

    public String getSno() {
        return sno;
    }

    /**
     * Only setTrueValue fills this field; neither constructor sets it.
     */
    public String getTrueValue() {
        return trueValue;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEhrId(String ehrId) {
        this.ehrId = ehrId;
    }

    public void setExamineId(String examineId) {
        this.examineId = examineId;
    }

    public void setExamineName(String examineName) {
        this.examineName = examineName;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setHospitalSerialId(String hospitalSerialId) {
        this.hospitalSerialId = hospitalSerialId;
    }

    public void setIsException(String isException) {
        this.isException = isException;
    }

    public void setItemChName(String itemChName) {
        this.itemChName = itemChName;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemEnName(String itemEnName) {
        this.itemEnName = itemEnName;
    }

    public void setMaxValue(String maxValue) {
        // Removes every space and then every '-' before storing, so " 6.1 " is stored as "6.1" and
        // "10-" as "10". The argument must be non-null, because replace is called on it directly.
        maxValue = maxValue.replace(" ", "");
        maxValue = maxValue.replace("-", "");
        this.maxValue = maxValue;
    }

    public void setMinValue(String minValue) {
        // Strips the value the same way as setMaxValue, dropping all spaces and all '-'
        // characters, so " 3.9" is stored as "3.9". A null argument throws NullPointerException.
        minValue = minValue.replace(" ", "");
        minValue = minValue.replace("-", "");
        this.minValue = minValue;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultReference(String resultReference) {
        this.resultReference = resultReference;
    }

    public void setResultUnit(String resultUnit) {
        this.resultUnit = resultUnit;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public void setTrueValue(String trueValue) {
        this.trueValue = trueValue;
    }

    @Override
    public String toString() {
        // Prints the raw fields in declaration order, including trueValue, maxValue and minValue.
        // Item names therefore appear here untrimmed, unlike in their getters.
        final StringBuilder sb = new StringBuilder("LisDataBean{");
        sb.append("mpiId='").append(mpiId).append('\'');
        sb.append(", examineId='").append(examineId).append('\'');
        sb.append(", ehrId='").append(ehrId).append('\'');
        sb.append(", dataType='").append(dataType).append('\'');
        sb.append(", examineName='").append(examineName).append('\'');
        sb.append(", reportTime='").append(reportTime).append('\'');
        sb.append(", patientName='").append(patientName).append('\'');
        sb.append(", itemChName='").append(itemChName).append('\'');
        sb.append(", itemCode='").append(itemCode).append('\'');
        sb.append(", itemEnName='").append(itemEnName).append('\'');
        sb.append(", resultCode='").append(resultCode).append('\'');
        sb.append(", resultReference='").append(resultReference).append('\'');
        sb.append(", resultUnit='").append(resultUnit).append('\'');
        sb.append(", resultValue='").append(resultValue).append('\'');
        sb.append(", trueValue='").append(trueValue).append('\'');
        sb.append(", hospitalSerialId='").append(hospitalSerialId).append('\'');
        sb.append(", hospitalId='").append(hospitalId).append('\'');
        sb.append(", isException='").append(isException).append('\'');
        sb.append(", sno='").append(sno).append('\'');
        sb.append(", maxValue='").append(maxValue).append('\'');
        sb.append(", minValue='").append(minValue).append('\'');
        sb.append('}');
        return sb.toString();
    }


}
