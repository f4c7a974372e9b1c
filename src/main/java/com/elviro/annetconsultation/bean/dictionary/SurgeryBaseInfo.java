package com.elviro.annetconsultation.bean.dictionary;

import lombok.Data;

@Data
public class SurgeryBaseInfo {
    private String name;
    private String surgeryLevel;
    private String validFlag;
    private String code;
    private String inputCode;
}
