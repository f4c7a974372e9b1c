/*
 * One charge line, filled from a RecipeDetail by initData; every field carries @Expose.
 */
package com.elviro.annetconsultation.bean.commit;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class FeeDetail implements Serializable {
    @Expose
    private double own_Cost;
    @Expose
    private String pact_Unit_Flag;
    @Expose
    private Double qty;
    @Expose
    private String price_Unit;
    @Expose
    private String item_code;
    @Expose
    private String item_name;
    @Expose
    private String class_code;
    @Expose
    private Double unit_price;
    @Expose
    private String exec_dpcd;
    @Expose
    private String clinic_code;
    @Expose
    private String card_no;

    /** The charge line of an order: the item, its price, quantity and executing department. */
    public void initData(RecipeDetail recipe) {
        // Copies values only: a recipe with qty 2 and unit_price 3.5 passes both through
        // unchanged, and no cost of 7 is derived from them. price_Unit comes from item_unit.
        item_code = recipe.getItem_code();
        item_name = recipe.getItem_name();
        class_code = recipe.getClass_code();
        unit_price = recipe.getUnit_price();
        qty = recipe.getQty();
        price_Unit = recipe.getItem_unit();
        exec_dpcd = recipe.getExec_dpcd();
        clinic_code = recipe.getClinic_code();
        card_no = recipe.getCard_no();
    }
}
