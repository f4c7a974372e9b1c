/*
 * Links a consultation to the organisation that applied and the one it was sent to.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class ConsultationCenterBelong implements Serializable {
    /**
     * All three fields are marked Expose, so a Gson built to require the annotation still reads
     * and writes them.
     */
    @Expose
    private String applyOrgCode;
    @Expose
    private String consultationId;
    @Expose
    private String sendOrgCode;
}
