/*
 * A surgery application: patient fields filled by initPatientInfo, plus dates, staffing, blood,
 * approval, test results and many yn-prefixed flags kept as strings.
 */
package com.elviro.annetconsultation.bean.commit;

import com.elviro.annetconsultation.bean.PatientBean;
import java.util.Date;

import lombok.Data;

@Data
public class MetOpsApply {
    private String clinic_code;
    private String patient_no;
    private Date apply_date;
    private Date appr_date;
    private String blood_unit;
    private String execstatus;
    private String doc_phone;
    private String isolation;
    private String ynheavy;
    private String anes_type;
    private Date pre_date;
    private Date oper_date;
    /**
     * prepay_cost, duration and blood_num are primitive doubles, and the nurse fields and
     * helper_num are longs. Each reads 0 rather than null when unset, so a zero cannot be told
     * apart from a missing value.
     */
    private double prepay_cost;
    private double duration;
    private String displanagainflag;
    private String ynfinished;
    private String ynanesth;
    private String ynchange;
    private String lasttime;
    private long wash_nurse;
    private long acco_nurse;
    private long prep_nurse;
    private String yngerm;
    private double blood_num;
    private String ynurgent;
    private String ynvalid;
    private String ynspecial;
    private String ynunite;
    private String isneedacco;
    private String isneedprep;
    private String anes_way;
    private String degree;
    private String position;
    private String apply_note;
    private long helper_num;
    private String diagnose;
    private String ops_kind;
    private String ops_docd;
    private String doc_dpcd;
    private String exec_dept;
    private String appr_docd;
    private String appr_note;
    private String hbsag;
    private String anti_hiv;
    private String anti_hiv1_2;
    private String tp;
    private String console_type;
    private String inci_type;
    private String apply_docd;
    private String apply_dpcd;
    private String oper_code;
    private String name;
    private String sex;
    private String age;
    private String bed_no;
    private String dept_code;

    /** The patient part of a surgery application. */
    public void initPatientInfo(PatientBean patient) {
        // clinic_code takes the patient serial and dept_code the department number; the other
        // fields keep their earlier values. A null patient throws NullPointerException.
        clinic_code = patient.getPatientSno();
        patient_no = patient.getPatientNo();
        name = patient.getPatientName();
        sex = patient.getGender();
        age = patient.getAge();
        bed_no = patient.getBedNo();
        dept_code = patient.getDeptNo();
    }
}
