/*
 * Bundles one remote-visit appointment record with its doctor, patient, card and scheduling data
 * as one serializable object.
 */
package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals and hashCode over all five nested fields.
 */
@Data
public class RemoteVisitAppointDTO implements Serializable {
    //预约记录信息
    private RemoteVisitAppointRecDTO appointRec;
    //医生信息
    private RemoteVisitDoctorInfoDTO doctorInfo;
    //患者信息
    private RemoteVisitPatientInfoDTO patientInfo;
    //卡信息
    private RemoteVisitPatientCardDTO patientCard;
    //排班信息
    private RemoteVisitSchedulingDTO scheduling;

}
