/*
 * Declares no fields, so Lombok's equals treats any two instances as equal.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class PatientCertification implements Serializable {
}
