/*
 * Serializable diagnosis entry with ICD codes and names, search codes, disease, infection and
 * cancer flags, and operator details; Lombok generates the other accessors.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

@Data
public class SurgicalDiagnosis implements Serializable {
    private String icdName;
    private String sequenceNo;
    private String icdCode;
    private String validState;
    private String sICD;
    private String statisticalCode;
    private String pinYiCode;
    private String wuBiCode;
    private String icdName2;
    private String icdName3;
    private String deathReason;
    private String diseaseCode;
    private String standardDate;
    private String diseaseFlag;
    private String infectFlag;
    private String cancerFlag;
    private String hospitalLevel;
    private String serialNumber;
    private String operatorCode;
    private String operatorName;
    private String operatingTime;
    private String sICDCode;
    private String applicableGender;
    private String traditionalFlag;
    private String category;
    private String operatingType;

    /**
     * The sICD and sICDCode accessors are written by hand with the lower-case s kept after get and
     * set, so callers use getsICD, setsICD, getsICDCode and setsICDCode.
     */
    public String getsICD() {
        return sICD;
    }

    public void setsICD(String sICD) {
        this.sICD = sICD;
    }

    public String getsICDCode() {
        return sICDCode;
    }

    public void setsICDCode(String sICDCode) {
        this.sICDCode = sICDCode;
    }
}
