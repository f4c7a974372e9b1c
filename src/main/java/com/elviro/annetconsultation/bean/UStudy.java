/*
 * One study item of a record: exam identifiers, requesting, executing and verifying doctors and
 * departments, report text and times, modality, part, method, kind and urgency, every value a
 * string. The field names are upper case with underscores, so Lombok's accessors read as
 * getFEXAMID or getFIN_DATE, and a name-based JSON mapping uses the names as written.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class UStudy {
    private String recordid;
    private String subitemid;
    private String itemname;
    private String FEXAMID;
    private String FIN_DATE;
    private String FSUB_DOCTOR_NAME;
    private String FSUB_DOCTOR_ID;
    private String FSUB_DEPT_NAME;
    private String FSUB_DEPT_ID;
    private String FEXEC_DOCTOR_NAME;
    private String FEXEC_DOCTOR_ID;
    private String FEXAM_DEPT_CODE;
    private String FEXAM_DEPT;
    private String FVERIFY_TIME;
    private String FVERIFY_DOCTOR_NAME;
    private String FVERIFY_DOCTOR_ID;
    private String FEXAMDESC;
    private String FEXAM_TIME;
    private String FEXAM_RESULT_CODE;
    private String FIMAGE_DESC;
    private String FEXAM_REPORT_DATE;
    private String FEXAM_REPORTO;
    private String FEXAM_REPORT_TIME;
    private String FEXAM_PART;
    private String FEXAM_MODALITY;
    private String FEXAM_METHOD;
    private String FEXAM_KIND;
    private String FEXAM_EMERGENT;
}
