/*
 * A chosen hospital's org code and name, cdrIP with an int cdrPort, a selection flag and data
 * account details. Serializing it also needs NewHospitalBean.UserDataAccountBean to be
 * serializable.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectedHospital implements Serializable {
    private String orgCode;
    private String cdrIP;
    private int cdrPort;
    private String orgName;
    private String isSelected;
    private String info;
    private NewHospitalBean.UserDataAccountBean userDataAccount;
    private String dataAccount;
    private String dataToken;
}
