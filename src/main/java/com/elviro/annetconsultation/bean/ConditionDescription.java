/*
 * Lombok data holder for a paged condition-description request or record: org code, page number
 * and size, patient, card and inquiry identifiers, demographics, diagnosis, disease details,
 * doctor and image list.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class ConditionDescription {

    private String orgCode;

    private Integer number;

    /**
     * 本次分页请求中的size
     */
    private Integer size;

    private String patientId;

    private String patientCardNo;

    private String inquiryNo;

    private String name;

    private String sex;

    private Integer age;

    private String diagnosisName;

    /**
     * 病情描述
     */
    private String diseaseDetails;



    private String doctorId;

    private String doctorName;

    /**
     * 病情相关图片list
     */
    private List<String> diseaseImageList;
}
