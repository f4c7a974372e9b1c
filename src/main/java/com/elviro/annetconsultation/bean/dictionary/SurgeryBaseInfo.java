/*
 * Serializable surgery entry: code, name, input code, surgery level and validity flag.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

@Data
public class SurgeryBaseInfo implements Serializable {
    private String name;
    private String surgeryLevel;
    private String validFlag;
    private String code;
    private String inputCode;
}
