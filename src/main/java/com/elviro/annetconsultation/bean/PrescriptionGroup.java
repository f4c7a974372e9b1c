/*
 * A prescription group entry with folder, parent, kind and type fields plus department and doctor
 * codes. groupName and groupId are camelCase while the rest are snake_case.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PrescriptionGroup implements Serializable {
    private String group_kind;
    private String type;
    private String parent_id;
    private String folder_id;
    private String folder_name;
    private String groupName;
    private String groupId;
    private String group_type;
    private String dept_code;
    private String doct_code;
}
