/*
 * Pairs an order record with its apply log. The all-args constructor takes them in that order.
 */
package com.elviro.annetconsultation.bean.commit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApplyCheckOrder {
    private FinOprOrderRecord finOprOrderRecord;
    private MetOprApplyFromLog metOprApplyFromLog;
}
