/*
 * One order as a model row: flag, id, drug name, single dose, usage, frequency, total dose, drug
 * department, start time and skin test, each a string.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdviceModelBean implements Serializable {
    private String orderFlag;
    private String orderId;
    private String drugName;
    private String onceDosage;
    private String usage;
    private String orderFrequence;
    private String totalDose;
    private String drugDept;
    private String startTime;
    private String skinTest;
}
