/*
 * One visit record of a patient: type, name, age, gender, serial number, visit time, department,
 * doctor, diagnosis and query data.
 */
package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

import lombok.Data;

@Data
public class PatientRecordQueryData implements Serializable {
    private String type;
    private String name;
    private String age;
    private String gender;
    private String patientSno;
    private String visitTime;
    private String deptName;
    private String visitDoctor;
    private String diagnose;
    private String queryData;
}
