/*
 * Common supertype with A1 and A2, which lets EPRdata.toList collect every section into one list.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Data;

@Data
public class EMRItemBase {
    private String A1;
    private String A2;
}
