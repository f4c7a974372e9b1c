/*
 * Bundles the data for one nurse home-visit appointment into a single serializable object: the
 * patient, their card, certification and self-assessments, the doctor, the appointment record with
 * its attachments and service items, and the order. Lombok @Data generates accessors, equals and
 * hashCode over every field.
 */
package com.elviro.annetconsultation.bean.nurse;

import com.elviro.annetconsultation.bean.Order;
import com.elviro.annetconsultation.bean.assessment.SelfAssessmentRecord;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCertification;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 护士上门服务预约
 */
@Data
public class AppointNurseBO implements Serializable {
    /**
     * 患者信息
     */
    private PatientInfo patientInfo;

    private PatientCard patientCard;

    private DoctorInfo doctorInfo;

    /**
     * 护士服务预约记录
     */
    private AppointNurseRecord appointNurseRecord;


    /**
     * Each attachment holds its own appointRecId linking it to an appointment record.
     */
    private List<AppointAttachFile> appointAttachFileList;


    /**
     * Each item holds its own appointRecId, name and price.
     */
    private List<AppointServiceItem> appointServiceItemList;

    private Order order;

    private PatientCertification patientCertification;

    private List<SelfAssessmentRecord> selfAssessmentRecordList;
}
