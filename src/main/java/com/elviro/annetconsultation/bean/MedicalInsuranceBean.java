/*
 * Serializable Lombok bean: a timed, titled entry with its details in a string-to-string map.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Data;

@Data
public class MedicalInsuranceBean implements Serializable {
    private String time;
    private String title;
    private HashMap<String, String> hashMap;
}
