/*
 * Holds one first-course section; the font size starts at 16.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class EmrFirstCourseBean {
    private String content;
    private String title;
    private int fontSize = 16;
}
