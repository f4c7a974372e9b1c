/*
 * Holds one critical-value notice: its time, type, flag and title, with details in a string map.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Data;

@Data
public class CriticalValueBean implements Serializable {
    private String time;
    private String type;
    private String flag;
    private String title;
    /**
     * A HashMap of strings, so the bean stays serializable.
     */
    private HashMap<String, String> hashMap;
}
