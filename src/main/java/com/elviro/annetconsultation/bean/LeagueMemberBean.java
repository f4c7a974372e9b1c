/*
 * Serializable Lombok bean describing one member, the element type of the members list in
 * LeagueUnionBean.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class LeagueMemberBean implements Serializable {
    private String logoUrl;
    private String name;
    private String jobTitle;
    private String role;
    private String departName;
    private String orgName;
    private String userId;
}
