/*
 * Flat holder for one exam report summary: request, execution, verification and report details,
 * each kept as text, plus a display font size.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PacsSummaryBean {
    /**
     * Starts at 16 on every new instance, so a reader that builds through the no-arg constructor
     * keeps 16 when its input lacks this key.
     */
    private int fontSize = 16;
    private String examReportTime;
    private String examModality;
    private String examPart;
    private String examDesc;
    private String examineId;
    private String inDate;
    private String subDoctorName;
    private String subDoctorId;
    private String subDepartmentName;
    private String subDepartmentId;
    private String execDoctorName;
    private String execDoctorId;
    private String examDepartmentCode;
    private String examDepartment;
    private String verifyTime;
    private String verifyDoctorName;
    private String verifyDoctorId;
    private String examTime;
    private String examResultCode;
    private String imageDesc;
    private String examReportDate;
    private String examReportor;
    private String examMethod;
    private String examKind;
    private String examEmergent;
    private String status;
}
