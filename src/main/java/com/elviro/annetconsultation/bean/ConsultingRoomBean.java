/*
 * Serializable holder that gathers, for one consulting room, the room, its inquiries, doctor and
 * patient details, the patient card, IM member info, a remote visit appointment and a nurse
 * appointment. It has no hand-written logic: Lombok's @Data and @ToString generate the getters,
 * setters, equals/hashCode and toString.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointDTO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class ConsultingRoomBean implements Serializable {
    private ConsultingRoom consultingRoom;
    private List<InquiryBO> inquiryBOList;
    private DoctorInfo doctorInfo;
    private DoctorServManager doctorServManager;
    private PatientInfo patientInfo;
    private PatientCard patientCard;
    private List<ConsultingMemberImInfo> imInfos;
    private InquiryBO inquiryBO;
    private RemoteVisitAppointDTO remoteVisitAppoint;
    private AppointNurseBO appointNurseBO;
}
