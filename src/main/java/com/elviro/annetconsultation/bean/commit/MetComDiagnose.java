/*
 * One diagnosis entry with ICD code and name, kind, flags, doctor and department, and diagnosis
 * and operation dates. happen_no is a long that reads 0 until set.
 */
package com.elviro.annetconsultation.bean.commit;

import java.util.Date;

import lombok.Data;

@Data
public class MetComDiagnose {
    private String main_flag;
    private String card_no;
    private long happen_no;
    private String inpatient_no;
    private String diag_kind;
    private Date diag_date;
    private Date oper_date;
    private String icd_code;
    private String diag_name;
    private String diag_flag;
    private String oper_code;
    private String doct_code;
    private String diag_doc_name;
    private String dept_code;
}
