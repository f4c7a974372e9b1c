package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ConsultationCenterExpertBean {
    private String userId;
    private String name;
    private String departmentName;
    private String position;
    private boolean select;
    private String faceUrl;
}
