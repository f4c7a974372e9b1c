/*
 * A user profile: identifier, name, face image URL, organisation and department codes and names,
 * and professional title.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class TIMUserProfileBean implements Serializable {
    private String identifier;
    private String name;
    private String orgCode;
    private String orgName;
    private String departmentNo;
    private String departmentName;
    private String professional;
    private String faceUrl;
}
