/*
 * Lombok bean with all-string fields, pairing inpatient and record ids with a titled link, an icon
 * and a group.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class NurseBean {
    private String inpatientID;
    private String recordID;
    private String out;
    private String title;
    private String url;
    private String webTitle;
    private String groupId;
    private String icon;
    private String groupName;
}
