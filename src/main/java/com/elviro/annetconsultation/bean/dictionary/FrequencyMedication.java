/*
 * One frequency entry tied to a usage and a department, with sort and operator fields; every
 * value, the sort id included, is a String.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

@Data
public class FrequencyMedication implements Serializable {
    private String frequencyTime;
    private String frequencyCode;
    private String frequencyName;
    private String departmentCode;
    private String usageCode;
    private String usageName;
    private String sortId;
    private String operatorCode;
    private String operateTime;
    private String englishAB;
}
