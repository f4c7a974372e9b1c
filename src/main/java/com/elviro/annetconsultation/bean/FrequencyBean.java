/*
 * Holds a frequency code and its name.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class FrequencyBean implements Serializable {
    private String freqCode;
    private String freqName;
}
