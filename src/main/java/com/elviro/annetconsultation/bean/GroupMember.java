/*
 * Holds one group member's identity, contact details, profile and organisation fields, all as
 * text.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class GroupMember {
    private String sessionId;
    private String dispalyname;
    private String remark;
    private String voip_id;
    private String isban;
    private String timIdentify;
    private String telephone;
    private String email;
    private String userName;
    private String headIcon;
    private String age;
    private String gender;
    private String orgName;
    private String department;
    private String orgId;
    private String birthday;
}
