/*
 * A shared patient record: patient and department details, organisation connection settings
 * including optional VPN fields, and tokens, all held as strings.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ShareRecordBean implements Serializable {
    private String name;
    private String bedNum;
    private String gender;
    private String age;
    private String deptName;
    private String treattype;
    private String patientNo;
    private String orgName;
    private String createTime;
    private String powerTime;
    private String patientToken;
    private String patientSno;
    private String deptCode;
    private String cdsVersion;
    private String orgCode;
    private String orgIP;
    private String orgPort;
    private String vpnIp;
    private String vpnPassword;
    private String vpnPort;
    private String vpnUser;
    private String isVpn;
    private String orgToken;

    /** isVpn is kept as "1" or "0", the form callers set and the message carries. */
    public boolean getIsVpn() {
        // Any value other than exactly "1", including null, yields false. Lombok's generated
        // toString, equals and hashCode read through this getter, so they see the boolean rather
        // than the raw string.
        return "1".equals(isVpn);
    }
}
