/*
 * One department row: code, name, patient count, total and used beds as ints that read 0 until
 * set, and two text flags.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PatientDepartmentBean {
    private String depCode;
    private int patientNum;
    private String isCurrentDepartment;
    private String departmentName;
    private int totalBedNum;
    private int usedBedNum;
    private String isOpeartion;
}
