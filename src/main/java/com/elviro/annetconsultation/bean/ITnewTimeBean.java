/*
 * Holds a news paper's link, title, date and thumbnail.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ITnewTimeBean {
    private String paperUrl;
    private String paperTitle;
    private String paperDate;
    private String paperThumbrUrl;
}
