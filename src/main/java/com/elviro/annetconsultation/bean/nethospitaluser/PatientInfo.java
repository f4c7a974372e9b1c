/*
 * Serializable patient summary: head image, patient id and name, as text.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class PatientInfo implements Serializable {
    private String headImage;
    private String patientId;
    private String name;
}
