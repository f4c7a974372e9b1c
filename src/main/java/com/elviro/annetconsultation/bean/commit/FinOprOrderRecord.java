/*
 * One check order record: patient, ordering and executing doctors and departments, item, purpose,
 * history and arrangement fields, with Date values for the order's timeline. The field names are
 * snake_case and carry no @Expose, and they are the keys a name-based JSON mapping will use.
 */
package com.elviro.annetconsultation.bean.commit;

import java.util.Date;

import lombok.Data;

@Data
public class FinOprOrderRecord {
    private String telephone;
    private String arrival_pattern;
    private String historycough;
    private String historyallergy;
    private String historyallergysel;
    private String item_purpose;
    private String medical_history;
    private String cancle_flag;
    private Date cancel_date;
    private String is_valite;
    private Date apply_date;
    private Date begin_time;
    private Date end_time;
    private Date arrange_date;
    private String order_type;
    private Date oper_date;
    private String card_no;
    private String clinic_code;
    private String name;
    private String age;
    private String sex;
    private String bed_no;
    private String doct_code;
    private String diagnosis;
    private String checkresult;
    private String mt_code;
    private String exec_deptcode;
    private String exec_deptname;
    private String timeno;
    private String mt_name;
    private String type_code;
    private String type_name;
    private String arrange_id;
    private String exec_doctcode;
    private String exec_doctname;
    private String item_code;
    private String item_name;
    /**
     * The only numeric field; as a primitive it reads 0.0 when never set, where the strings read
     * null.
     */
    private double item_cost;
    private String checkpurpose;
    private String sequence_no;
    private String oper_code;
    private String dept_code;
    private String dept_name;
    private String doct_name;
}
