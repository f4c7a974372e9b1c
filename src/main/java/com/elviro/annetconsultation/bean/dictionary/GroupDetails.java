/*
 * Holds one line of an item group: item and class codes, dose, quantity, frequency, usage,
 * combination number and executing department, with free-text remarks and display values.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.util.Date;

import lombok.Data;

@Data
public class GroupDetails {
    private String class_code;
    private String item_code;
    private String item_name;
    private String frequency_code;
    private Double days;
    private String usage_code;
    private String usage;
    private Double once_dose;
    private String dose_unit;
    private Double qty;
    private String qty_unit;
    private String comb_no;
    private String main_drug;
    private String exe_deptcode;
    private String remark;
    private String minunit_flag;
    private String groupid;
    private String seqid;
    private String type_code;
    private String item_note;
    private String remark_comb;
    private String intervaldays;
    private String ext_code;
    private String ext_code1;
    private String display_doseonce;
    private String display_doseunit;
    /**
     * The boxed fields here, such as days, once_dose, qty and sort_id, stay null until set, so
     * unboxing them needs a null check.
     */
    private Integer sort_id;
    private Date date_bgn;
    private Date date_end;
}
