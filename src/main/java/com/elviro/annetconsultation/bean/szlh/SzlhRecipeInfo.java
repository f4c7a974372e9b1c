/*
 * One prescription item: department, doctor, recipe number and date, item name, flag, frequency,
 * once dose with unit, and usage name, all as text.
 */
package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

import lombok.Data;

@Data
public class SzlhRecipeInfo implements Serializable {
    private String deptName;
    private String doctorName;
    private String recipeNo;
    private String operDate;
    private String itemName;
    private String recipeFlag;
    private String frequencyCode;
    private String doseOnce;
    private String doseUnit;
    private String useName;
}
