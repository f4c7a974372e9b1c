package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ConsultationCenterBelong implements Serializable {
    private String applyOrgCode;
    private String consultationId;
    private String sendOrgCode;
}
