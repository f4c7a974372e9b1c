/*
 * Serializable record of one PACS exam: the patient, the requesting, executing and verifying
 * doctors and departments, the report and the status. All fields are strings except the int
 * selected. Instances come either from the no-argument constructor plus Lombok setters or from the
 * 32-argument constructor, and they sort by exam time through compareTo.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PACSDetailedBean implements Serializable, Comparable<PACSDetailedBean> {
    private String NAME;
    private String FEXAM_TIME;
    /**
     * Primitive int, so it starts at 0 whichever constructor is used.
     */
    private int selected;
    private String FEXAMID;
    private String FEXAM_MODALITY;
    private String FEXAM_PART;
    /**
     * The long constructor does not set this field, so it stays null unless setORGNAME is called.
     */
    private String ORGNAME;
    private String PATIENT_UID;
    private String FEXAM_DEPT_CODE;
    private String FSUB_DEPT_NAME;
    private String GENDER;
    private String AGE;
    private String FIMAGE_DESC;
    private String FEXAMDESC;
    private String FEXAM_REPORTOR;
    private String FEXAM_REPORT_TIME;
    private String FVERIFY_DOCTOR_NAME;
    private String FVERIFY_TIME;
    private String FIN_DATE;
    private String FSUB_DOCTOR_NAME;
    private String FSUB_DOCTOR_ID;
    private String FSUB_DEPT_ID;
    private String FEXEC_DOCTOR_NAME;
    private String FEXEC_DOCTOR_ID;
    private String FEXAM_DEPT;
    private String FVERIFY_DOCTOR_ID;
    private String FEXAM_RESULT_CODE;
    private String FEXAM_REPORT_DATE;
    private String FEXAM_METHOD;
    private String FEXAM_KIND;
    private String FEXAM_EMERGENT;
    private String FSTATUS;
    private String IDNO;
    private String PHONENO;

    /**
     * The parameters follow their own order, not the field order, so callers must pass the values
     * positionally in this list's order. Of the 34 fields, 32 are set here; ORGNAME stays null and
     * selected stays 0.
     */
    public PACSDetailedBean(String fexamid, String fin_date, String fsub_doctor_name, String fsub_doctor_id, String fsub_dept_name, String fsub_dept_id, String fexec_doctor_name, String fexec_doctor_id, String fexam_dept_code, String fexam_dept, String fverify_time, String fverify_doctor_name, String fverify_doctor_id, String fexamdesc, String fexam_time, String fexam_result_code, String fexam_report_date, String fexam_reportor, String fexam_report_time, String fexam_part, String fexam_modality, String fexam_method, String fexam_kind, String fexam_emergent, String fstatus, String fimage_desc, String name, String idno, String phoneno, String gender, String age, String patient_uid) {
        this.FEXAMID = fexamid;
        this.FIN_DATE = fin_date;
        this.FSUB_DOCTOR_NAME = fsub_doctor_name;
        this.FSUB_DOCTOR_ID = fsub_doctor_id;
        this.FSUB_DEPT_NAME = fsub_dept_name;
        this.FSUB_DEPT_ID = fsub_dept_id;
        this.FEXEC_DOCTOR_NAME = fexec_doctor_name;
        this.FEXEC_DOCTOR_ID = fexec_doctor_id;
        this.FEXAM_DEPT_CODE = fexam_dept_code;
        this.FEXAM_DEPT = fexam_dept;
        this.FVERIFY_TIME = fverify_time;
        this.FVERIFY_DOCTOR_NAME = fverify_doctor_name;
        this.FVERIFY_DOCTOR_ID = fverify_doctor_id;
        this.FEXAMDESC = fexamdesc;
        this.FEXAM_TIME = fexam_time;
        this.FEXAM_RESULT_CODE = fexam_result_code;
        this.FEXAM_REPORT_DATE = fexam_report_date;
        this.FEXAM_REPORTOR = fexam_reportor;
        this.FEXAM_REPORT_TIME = fexam_report_time;
        this.FEXAM_PART = fexam_part;
        this.FEXAM_MODALITY = fexam_modality;
        this.FEXAM_METHOD = fexam_method;
        this.FEXAM_KIND = fexam_kind;
        this.FEXAM_EMERGENT = fexam_emergent;
        this.FSTATUS = fstatus;
        this.FIMAGE_DESC = fimage_desc;
        this.NAME = name;
        this.IDNO = idno;
        this.PHONENO = phoneno;
        this.GENDER = gender;
        this.AGE = age;
        this.PATIENT_UID = patient_uid;
    }

    /** Exams order by exam time, oldest first. */
    @Override
    public int compareTo(PACSDetailedBean other) {
        // A null exam time becomes "", which sorts before any non-empty time, so exams without a
        // time come first.
        String mine = FEXAM_TIME == null ? "" : FEXAM_TIME;
        String theirs = other.FEXAM_TIME == null ? "" : other.FEXAM_TIME;
        // Plain string comparison: it orders times correctly only when they share one fixed-width
        // format. For example, "08:30" sorts before "14:00", but "8:30" sorts after "14:00"
        // because '8' is greater than '1'.
        return mine.compareTo(theirs);
    }
}
