/*
 * Holds an expert's identity, department, hospital, title, image and expertise, with a select flag
 * for picking.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExpertBean implements Serializable {
    private String name;
    private String userId;
    private String department;
    private String departCode;
    private String hospitalName;
    private String hospitalCode;
    private String gender;
    private String professional;
    private String headImageUrl;
    private String expertId;
    private String goodAt;
    private boolean select;
}
