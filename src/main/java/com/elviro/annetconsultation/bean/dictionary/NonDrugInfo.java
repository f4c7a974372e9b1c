/*
 * Catalogue entry of one non-drug item, read by RecipeDetail.initData to start a non-drug order
 * line.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

@Data
public class NonDrugInfo implements Serializable {
    private String executeCode;
    private String feeCode;
    private String appointmentCode;
    private String itemCode;
    private String itemCategory;
    private String itemName;
    private String unit;
    /**
     * Price as text; RecipeDetail turns null or unparsable text into a null unit price.
     */
    private String price;
    private String pinYinCode;
    private String wuBiCode;
    private String customCode;
    private String selfPayFlag;
    private String insuranceLevel;
    private String confirmFlag;
    private String isSet;
    private String defaultSample;
    private String appointmentName;
    private String scopeOfUse;
}
