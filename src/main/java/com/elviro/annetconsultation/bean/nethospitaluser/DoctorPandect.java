/*
 * Serializable per-doctor summary of counters; Lombok @Data generates accessors, and the boxed
 * Integer fields stay null until set.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class DoctorPandect implements Serializable {

    private String doctorId;
    private Integer consultNum;
    private Integer feedback;
    private Integer totalIntegral;
    private Integer attentionNum;
    private Integer commentNum;
}
