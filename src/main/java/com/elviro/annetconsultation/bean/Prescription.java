/*
 * One prescription line: patient, doctor, department, drug item, dosage, quantity, price and
 * flags, every value a string. It declares no serialVersionUID, so Java serialization derives one
 * from the class shape, and adding or removing a field stops earlier serialized instances from
 * being read.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class Prescription implements Serializable {
    private String operate_date;
    private String item_name;
    private String dose_once;
    private String dose_unit;
    private String use_name;
    private String recipe_avge;
    private String recipe_type;
    private String begin_date;
    private String skin_test;
    private String limit_flag;
    private String urgent_flag;
    private String address;
    private String age;
    private String agent_idno;
    private String agent_name;
    private String anaphylaxis;
    private String clinic_code;
    private String days;
    private String dept_code;
    private String dept_name;
    private String diagnosis;
    private String doctor_code;
    private String doctor_name;
    private String drug_quality;
    private String drug_sum;
    private String fexam_part;
    private String fexec_dept;
    private String fsub_dept;
    private String gender;
    private String groupid;
    private String idno;
    private String item_code;
    private String name;
    private String org_code;
    private String pack_qty;
    private String paykind;
    private String price_unit;
    /**
     * Quantities, prices and days are text. For example, qty "2" and unit_price "3.5" must both be
     * parsed to numbers before a total of 7.0 can be computed.
     */
    private String qty;
    private String qty_unit;
    private String recipe_avge_code;
    private String recipe_dept;
    private String recipe_no;
    private String remark;
    private String times;
    private String treat_type;
    private String unit_price;
}
