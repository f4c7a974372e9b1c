/*
 * Pushed data for one patient: medical insurance and critical value lists, bed, checker and check
 * time. Both lists stay null until set.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class PushPatientBean {
    private List<MedicalInsuranceBean> medicalInsurances;
    private List<CriticalValueBean> criticalValues;
    private String patientSno;
    private String name;
    private String bedNum;
    private String checker;
    private String checkerTime;
}
