/*
 * Holds one lab report as plain strings: header fields for the patient, the ordering and
 * inspecting departments and doctors, the specimen and the times, plus a list of per-item result
 * rows. Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.elviro.annetconsultation.bean.szlh.report;

import java.util.List;

import lombok.Data;

@Data
public class LisReportDetails {

    /**
     * Null until set; each ReportDetail is one result row of this report.
     */
    private List<ReportDetail> reportDetailList;

    private String patientName;

    private String reportTimeNew;
    private String inspectDoctorId;
    private String organizationName;
    private String reportName;
    private String sex;
    private String billingDoctorId;
    private String billingTime;
    private String specimenId;
    /**
     * 送检时间
     */
    private String inspectTime;
    private String inspectDepartmentName;
    private String reportType;
    private String billingDepartmentId;
    private String billingDepartmentName;
    private String subItemName;
    /**
     * 临床诊断
     */
    private String clinicalDiagnosis;
    private String inspectDepartmentId;
    private String billingDoctorName;
    private String inspectDoctorName;
    private String specimenType;
    private String age;
    /**
     * 报告时间
     */
    private String reportTime;

    @Data
    public static class ReportDetail {

        private String itemName;
        private String unit;
        /**
         * 英文缩写
         */
        private String itemNameEN;
        /**
         * 参考值范围
         */
        private String referRange;
        private String quaResult;
        private String remark;
        /**
         * 结果
         */
        private String inspectResult;

    }
}
