/*
 * One named item value recorded for one date, all strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ThreeSingleFormItem {
    private String recordDate;
    private String itemName;
    private String itemValue;
}
