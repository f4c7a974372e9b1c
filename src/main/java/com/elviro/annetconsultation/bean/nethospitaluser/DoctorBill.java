/*
 * One bill line for a doctor: time, department, amount as text, payment way and patient card name.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class DoctorBill implements Serializable {
    private String createTime;
    private String department;
    private String money;
    private Integer billWay;
    private String patientCardName;
}
