/*
 * A system notice with title, content, hospital, time, historical time and an extension string,
 * all text.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SystemMessage implements Serializable {
    private String historicalTime;
    private String hospital;
    private String title;
    private String time;
    private String context;
    private String extension;
}
