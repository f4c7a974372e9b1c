/*
 * Six String sections stored as an EMRItemBase subclass; callSuper makes equals and hashCode also
 * compare A1 and A2.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FirstCorinfo extends EMRItemBase {
    /**
     * A plain String, not the Basicinfo class of this package.
     */
    private String Basicinfo;
    private String Characteristics;
    private String Tentativediag;
    private String Diagacord;
    private String Diagdiscern;
    private String Treatplan;
}
