/*
 * Links a referral id to its applying and sending organisation codes; all three fields carry
 * @Expose.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class ReferralCenterBelong implements Serializable {
    @Expose
    private String applyOrgCode;
    @Expose
    private String referralId;
    @Expose
    private String sendOrgCode;
}
