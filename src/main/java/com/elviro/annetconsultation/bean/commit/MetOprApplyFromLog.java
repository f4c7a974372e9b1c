/*
 * Holds oper_date and oper_code, a pair that several other commit records here also carry.
 */
package com.elviro.annetconsultation.bean.commit;

import java.util.Date;

import lombok.Data;

@Data
public class MetOprApplyFromLog {
    private Date oper_date;
    private String oper_code;
}
