/*
 * Six String sections stored as an EMRItemBase subclass; with callSuper, two instances are equal
 * only if A1 and A2 also match.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetDisRecordinfo extends EMRItemBase {
    private String Ininfo;
    private String Indiag;
    private String Treatment;
    private String Outinfo;
    private String Outdiag;
    private String Outoeord;
}
