/*
 * Serializable Lombok bean for one pushed authorisation request and its reply. Every field,
 * including the flags and effectiveDays, is held as a string, so callers must parse values
 * themselves.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PCAuthorizeBean implements Serializable {
    private String pushGUID;
    private String pushMsgTime;
    private String isAuthorize;
    private String isRead;
    private String hospital;
    private String reason;
    private String type;
    private String isSelf;
    private String annetKey;
    private String requestID;
    private String respondID;
    private String name;
    private String telNo;
    private String salesmanName;
    private String salesmanTelNo;
    private String effectiveDays;
}
