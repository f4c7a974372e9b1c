/*
 * Lombok @Data generates accessors named after the underscore fields, such as getTemplate_name,
 * plus equals, hashCode and toString; template_id defaults to 0.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class Questionnaire implements Serializable {

    private String template_name;
    private String template_url;
    private String template_dept_code;
    private String template_remark;
    private String template_org_code;
    private long template_id;


}
