package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class MedicalMainBean {
    private String key;
    private int imageResId;
    private int imageAlpha;
    private String name;
    private String textColor;
}
