/*
 * One entry in a list of imaging reports, with Lombok-generated accessors and the date kept as an
 * unparsed string.
 */
package com.elviro.annetconsultation.bean.szlh.report;

import lombok.Data;

/**
 * Ris影像列表信息
 */
@Data
public class RisReports {
    private String departmentName;//科室名称

    private String reportName;    //报告单名称

    private String reportId;

    private String reportNo;      //影像号

    private String reportTime;    //日期

}
