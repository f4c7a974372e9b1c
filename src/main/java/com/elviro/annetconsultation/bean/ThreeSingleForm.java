/*
 * One dated form entry: amBldPressure and pmBldPressure, input, urine volume, weight, stool times,
 * skin test and two free fields othersA and othersB, all strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ThreeSingleForm {
    private String amBldPressure;
    private String input;
    private String othersA;
    private String othersB;
    private String urineVolume;
    private String weight;
    private String pmBldPressure;
    private String skinTest;
    private String recordDate;
    private String stoolTimes;
}
