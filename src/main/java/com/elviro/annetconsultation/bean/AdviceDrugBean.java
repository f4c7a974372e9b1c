/*
 * One drug choice: code, name, item grade, specification and price, each held as a string, price
 * included.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdviceDrugBean implements Serializable {
    private String drugCode;
    private String drugName;
    private String itemGrade;
    private String specs;
    private String price;
}
