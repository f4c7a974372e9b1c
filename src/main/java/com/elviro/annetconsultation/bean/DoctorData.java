/*
 * Holds the signed-in doctor's data account, user id, organisation, name and phone.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class DoctorData {
    private String dataAccount;
    private String userId;
    private String orgCode;
    private String doctorName;
    private String mobileNo;
}
