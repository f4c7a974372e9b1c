/*
 * Holds one doctor's per-service prices, consultation time window, daily inquiry cap and feature
 * switches as a serializable data object, with Lombok's @Data generating accessors, equals,
 * hashCode and toString.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class DoctorSetting implements Serializable {
    private String doctorId;
    /**
     * Wrapper types let any price or flag be null, which differs from zero or false, so unboxing
     * needs a null check.
     */
    private Integer imageTextPrice;
    private Integer phonePrice;
    private Integer videoPrice;
    private Integer outpatientPrice;
    private Integer expandTextPrice;
    private Integer expandPhonePrice;
    private Integer expandVideoPrice;
    private Integer expandOutpatientPrice;
    private Integer consultPrice;
    private Integer expandConsultPrice;
    private String consultStartTime;
    private String consultEndTime;
    /**
     * Kept as text, not a number, so callers must parse it.
     */
    private String everydayMaxInquiryNum;
    private Boolean enableReportUnscramble;
    private Boolean enableTriageWork;
    private Boolean enablePhysicalExam;
    private Boolean enablePlaceOrder;
    private Boolean enableFollowup;
    private Boolean enableWriteCaseHistory;
    private Boolean enableDataStatistics;
}
