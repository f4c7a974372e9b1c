/*
 * One lab result item: report card, process and report dates, Chinese and English names, value,
 * unit and reference range, all as text.
 */
package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

import lombok.Data;

@Data
public class LisResultQueryData implements Serializable {
    private String processDate;
    private String reportCardName;
    private String reportDate;
    private String chName;
    private String resultReference;
    private String resultUnit;
    private String enName;
    private String resultCode;
    private String resultValue;
}
