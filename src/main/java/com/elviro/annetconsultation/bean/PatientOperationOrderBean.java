/*
 * One scheduled operation: time, date, state, room and table, surgeon with two assistants, and the
 * patient's name, gender, age, bed, serial number and department, all as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PatientOperationOrderBean {
    private String operationTime;
    private String patientName;
    private String operationId;
    private String operationState;
    private String patientGender;
    private String patientAge;
    private String patientBedNo;
    private String patientSno;
    private String operationName;
    private String surgeonName;
    private String assistant1;
    private String assistant2;
    private String operationRoomId;
    private String operationTableId;
    private String operationDate;
    private String patientDeptCode;
    private String patientDeptName;
}
