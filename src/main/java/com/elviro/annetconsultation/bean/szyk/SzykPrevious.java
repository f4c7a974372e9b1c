/*
 * Holds one patient treatment record: doctor, patient, department, diagnosis, operation and visit
 * fields. It is a plain serializable bean with no hand-written logic.
 */
package com.elviro.annetconsultation.bean.szyk;

import java.io.Serializable;

import lombok.Data;

@Data
public class SzykPrevious implements Serializable {

    private String DoctorName;
    private String birthday;
    private Integer OperationTimes;
    private String gender;
    private String OperationName;
    //门诊住院
    private Integer MZZY;

    private Long GHXH;
    private Integer DoctorCode;
    private String endemicArea;
    private String treatDate;
    private String inHospitalNum;
    private Long medicalNum;
    private String bunkId;
    private String diagnose;
    private Integer outPatientNum;
    //病人姓名
    private String Patientname;
    private String treatDeptName;
    private Integer treatDeptCode;
    private String age;
}
