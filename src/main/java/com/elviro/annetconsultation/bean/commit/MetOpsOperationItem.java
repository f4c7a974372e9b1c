/*
 * One operation item charge with item code and name, stock unit and yn flags. unit_price, fee_rate
 * and qty are doubles that read 0.0 when unset, and nothing here multiplies them.
 */
package com.elviro.annetconsultation.bean.commit;

import java.util.Date;

import lombok.Data;

@Data
public class MetOpsOperationItem {
    private String main_flag;
    private String clinic_code;
    private String dept_code;
    private String item_code;
    private Date oper_date;
    private double unit_price;
    private double fee_rate;
    private double qty;
    private String stock_unit;
    private String yngerm;
    private String ynurgent;
    private String ynchange;
    private String ynheavy;
    private String ynspecial;
    private String item_name;
    private String ynvalid;
    private String oper_code;
}
