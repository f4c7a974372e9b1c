/*
 * Catalogue entry of one drug, as RecipeDetail.initData reads it to start a drug order line. Every
 * field is a String, numbers included.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

@Data
public class DrugState implements Serializable {
    private String realQty;
    private String packUnit;
    private String drugCode;
    private String classCode;
    private String drugName;
    private String itemLevel;
    /**
     * Pack size as text; RecipeDetail turns it into a whole number, dropping any fraction.
     */
    private String packQTY;
    private String drugSpecs;
    /**
     * Retail price as text; null or unparsable text gives a null unit price in RecipeDetail.
     */
    private String retailPrice;
    private String feeCode;
    private String minUnit;
    private String drugType;
    private String drugQuality;
    private String drugDepartmentCode;
    private String drugDepartmentName;
    private String doseUnit;
    private String baseDose;
    private String doseModelCode;
    private String usageCode;
    private String frequencyCode;
    private String specialFlag;
    private String specialFlagA;
    private String specialFlagB;
    private String specialFlagC;
    private String splitType;
    private String retailPriceB;
    private String self_flag;
    private String testFlag;
}
