/*
 * Builds a pharmacy stock-out request line by copying the drug fields of a RecipeDetail order
 * line.
 */
package com.elviro.annetconsultation.bean.commit;

import java.io.Serializable;

import lombok.Data;

/**
 * The pharmacy's reservation of the drugs of an order.
 */
@Data
public class PreOutStore implements Serializable {
    private String drug_code;
    private String drug_name;
    private String specs;
    private Double apply_num;
    private String pack_unit;
    private Long pack_qty;
    private String drug_dept_code;
    private String clinic_code;

    /**
     * Maps item_code to drug_code, qty to apply_num, item_unit to pack_unit and phamarcy_code to
     * drug_dept_code; values are copied as they are, so nulls pass through unchanged.
     */
    public void initData(RecipeDetail recipe) {
        drug_code = recipe.getItem_code();
        drug_name = recipe.getItem_name();
        specs = recipe.getSpecs();
        apply_num = recipe.getQty();
        pack_unit = recipe.getItem_unit();
        pack_qty = recipe.getPack_qty();
        drug_dept_code = recipe.getPhamarcy_code();
        clinic_code = recipe.getClinic_code();
    }
}
