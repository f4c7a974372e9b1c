/*
 * Serializable Lombok bean for one colleague of an organisation. The primitive select flag starts
 * false, while all the string fields start null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrgFriendBean implements Serializable {
    private String userId;
    private String name;
    private String deptName;
    private boolean select;
    private String orgCode;
    private String deptCode;
    private String orgName;
    private String gender;
    private String office;
    private String headIconUrl;
    private String sortName;
    private String position;
    private String todayVisit;
    private String goodAt;
}
