/*
 * Describes one expert of a consultation centre as the picker lists them, with a select flag for
 * the current choice.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ConsultationCenterExpertBean implements Serializable {
    private String userId;
    private String name;
    private String departmentName;
    private String position;
    /**
     * Lombok names this getter isSelect, since the field is a boolean.
     */
    private boolean select;
    private String faceUrl;
    /** 专家所在机构（会诊中心的机构） */
    private String orgCode;
    private String orgName;
}
