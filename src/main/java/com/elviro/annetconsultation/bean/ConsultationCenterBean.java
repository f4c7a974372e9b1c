/*
 * Describes one consultation centre: its id, the organisation it belongs to, its names and logo,
 * its control settings and its consultation entrance.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ConsultationCenterBean implements Serializable {
    /** 专家标签（会诊中心）ID，按它取中心的专家 */
    private String id;
    private String orgCode;
    private String logoUrl;
    private String orgName;
    private String consultationName;
    private String afterControl;
    private String preControl;
    private String referralPreControl;
    /** 会诊入口；"3"为MDT会诊（须选会诊时间和地点） */
    private String consultationEntrance;
    private String name;
}
