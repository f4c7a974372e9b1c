/*
 * Holds one daily-visit section; the font size starts at 16.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class EmrDailyVisitBean {
    private String type;
    private int fontSize = 16;
    private String title;
    private String content;
}
