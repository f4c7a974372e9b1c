/*
 * Serializable holder for a patient's head image value.
 */
package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;

@Data
public class RemoteVisitPatientInfoDTO implements Serializable {
    private String headImage;
}
