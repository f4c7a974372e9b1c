/*
 * Mutable record of a follow-up entry that links an organisation, doctor, user and patient to a
 * consulting room and inquiry, with a URL, its parameters and a nested PatientCard. Lombok @Data
 * generates the accessors, equals, hashCode and toString from all fields.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;

import lombok.Data;

@Data
public class FollowupBean {
    private Long id;
    private String modifyDate;
    private String createTime;
    private String orgCode;
    private String doctorId;
    private String userId;
    private String patientId;
    private String patientCardNo;
    private String consultingRoomNo;
    private String inquiryNo;
    private String channel;
    private Long timestamp;
    private Long client;
    private Long type;
    private String url;
    private String urlParam;
    private String fullUrl;
    private Long departmentId;
    private Long chatId;
    private String title;
    private String descStr;
    /**
     * The generated equals, hashCode and toString include this field and delegate to PatientCard's
     * own methods.
     */
    private PatientCard patientCard;
}
