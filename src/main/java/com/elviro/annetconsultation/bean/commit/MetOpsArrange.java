/*
 * One staff assignment: role code, employee code and name, a fore flag, plus oper_date and
 * oper_code.
 */
package com.elviro.annetconsultation.bean.commit;

import java.util.Date;

import lombok.Data;

@Data
public class MetOpsArrange {
    private String fore_flag;
    private String role_code;
    private String empl_code;
    private Date oper_date;
    private String empl_name;
    private String oper_code;
}
