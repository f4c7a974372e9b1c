/*
 * Describes one surgical patient for anaesthesia views: identity and bed, department, operation
 * and anaesthesia method, doctors, room and table. It also holds the times of each stage, from
 * entering the room through the recovery unit. Every field is a string, times included, so any
 * parsing or ordering is up to the caller.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class AnesthesiaPatientBean {
    private String patientName;
    private String asMethod;
    private String opState;
    private String patientGender;
    private String patientAge;
    private String bedNo;
    private String patientNo;
    private String opName;
    private String opDoctorName;
    private String asDoctorName;
    private String opStartTime;
    private String opRoomNo;
    private String operationId;
    private String deptCode;
    private String deptName;
    private String opTableNo;
    private String inRoomTime;
    private String outRoomTime;
    private String asStartTime;
    private String asEndTime;
    private String opEndTime;
    private String inPacuTime;
    private String outPacuTime;
    private String monitorRecordPath;
    private String inDate;
    private String outOpDeptTime;
}
