/*
 * Pairs an Appraise with a PatientInfo; Lombok @Data generates accessors, equals, hashCode and
 * toString over both fields.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;

import lombok.Data;

@Data
public class AppraiseBO {
    private Appraise appraise;
    private PatientInfo patientInfo;
}
