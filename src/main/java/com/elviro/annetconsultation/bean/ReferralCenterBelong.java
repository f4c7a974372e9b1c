package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ReferralCenterBelong implements Serializable {
    private String applyOrgCode;
    private String referralId;
    private String sendOrgCode;
}
