/*
 * Holds one admission section; the font size starts at 16.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class EmrInHospitalBean {
    private String title;
    private String content;
    private int fontSize = 16;
}
