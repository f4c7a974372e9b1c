package com.elviro.annetconsultation.bean.commit;

import java.io.Serializable;

import lombok.Data;

@Data
public class FeeDetail implements Serializable {
    private double own_Cost;
    private String pact_Unit_Flag;
    private Double qty;
    private String price_Unit;
    private String item_code;
    private String item_name;
    private String class_code;
    private Double unit_price;
    private String exec_dpcd;
    private String clinic_code;
    private String card_no;

    /** The charge line of an order: the item, its price, quantity and executing department. */
    public void initData(RecipeDetail recipe) {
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
