package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ConsultationCenterExpertBean implements Serializable {
    private String userId;
    private String name;
    private String departmentName;
    private String position;
    private boolean select;
    private String faceUrl;
}
