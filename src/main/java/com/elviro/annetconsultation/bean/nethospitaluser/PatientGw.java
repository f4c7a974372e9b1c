/*
 * A patient's name, ID card, phone, serial number, card number, birthday and gender, all as text.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import lombok.Data;

@Data
public class PatientGw {
    private String patientName;
    private String patientIdCard;
    private String patientTel;
    private String patientSno;
    private String cardNo;
    private String patientBirthday;
    private String patientGender;
}
