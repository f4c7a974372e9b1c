/*
 * Carries one row of a report list as four strings, with accessors generated by Lombok @Data.
 */
package com.elviro.annetconsultation.bean.szlh.report;

import lombok.Data;

/**
 * Description : 申请单列表bean
 *
 */
@Data
public class LisReports {

    private String departmentName;
    private String reportName;
    private String reportId;
    private String reportTime;
}
