/*
 * Lombok bean for an organisation's consultation centres. centerList starts as an empty ArrayList,
 * so it is non-null until a setter replaces it.
 */
package com.elviro.annetconsultation.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OrgCenterBean {
    private String orgCode;
    private List<ConsultationCenterBean> centerList = new ArrayList<>();
    private String consultationName;
    private String logoUrl;
    private String preControl;
    private String afterControl;
    private String referralPreControl;
    private String orgName;
}
