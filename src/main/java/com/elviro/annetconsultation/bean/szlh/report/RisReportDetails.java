/*
 * Holds one imaging report: patient, doctor, department and order fields, plus a list of per-item
 * findings in the nested ReportDetail. Lombok @Data generates getters, setters, equals, hashCode
 * and toString for both classes. All dates and times are kept as plain strings, with no parsing or
 * format check here.
 */
package com.elviro.annetconsultation.bean.szlh.report;

import java.util.List;

import lombok.Data;

/**
 * Ris影像报告信息
 */
@Data
public class RisReportDetails {
    /**
     * Has no initial value, so it is null until set rather than an empty list.
     */
    private List<ReportDetail> reportDetailList; //检验项目明细单

    private String patientName;            //姓名

    private String sex;               //性别

    private String age;              //年龄

    private String inspectDoctorId;      //检查医生ID

    private String inspectDoctorName;    //检查医生姓名

    private String inspectDepartmentId;  //检查科室ID

    private String inspectTime;         //登记时间

    private String inspectDepartmentName; //检查科室名称

    private String billingDoctorId;      //开单医生ID

    private String billingDoctorName;    //开单医生姓名

    private String billingTime;          //下单时间

    private String billingDepartmentId;  //开单医生科室ID

    private String billingDepartmentName; //开单医生科室名称

    private String organizationName;     //组织机构名称

    private String reportName;           //报告单名称

    private String specimenId;           //标本号

    private String reportType;           //报告单类型

    private String subItemName;          //明细

    private String clinicalDiagnosis;   //临床诊断

    private String specimenType;         //影像类型

    private String reportTimeNew;        //检查日期

    private String reportTime;


    /**
     * Each entry describes one examined item and holds no link back to its enclosing report.
     */
    @Data
    public static class ReportDetail {
        private String itemName;//检查项目

        private String inspectDesctiption;//检查所见

        private String inspectCompletion;//诊断意见

        private String inspectModel;//检查方式

        private String inspectResult;//检验结果

        private String inspectPart;//检验部位
    }
}
