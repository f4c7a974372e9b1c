/*
 * Holds a consultation report as flat text fields: the patient, the applying side, the consulting
 * side, the reason and the opinion.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ConsultationDetails {
    private String age;
    private String applyDate;
    private String applyDept;
    private String applyDoctor;
    private String applyReason;
    private String consultationDate;
    private String consultationDept;
    private String consultationDoc;
    private String consultationOpinion;
    private String gender;
    private String name;
    private String type;
    private String zyNo;
}
