/*
 * Record section holding a time, title, text and a list of Once entries; equals and hashCode also
 * compare the inherited A1 and A2.
 */
package com.elviro.annetconsultation.bean.emr;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DailyRecdata  extends EMRItemBase{
    private String Happentime1;
    private String Title;
    private String Text;
    /**
     * Not initialised, so it stays null until set.
     */
    private List<Once> once;

}
