/*
 * Holds an ICD code and its name.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ICDBean {
    private String icdCode;
    private String name;
}
