/*
 * Holds a patient's name and medical id for a custom record.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomRecordBean implements Serializable {
    private String patientName;
    private String medicalId;
}
