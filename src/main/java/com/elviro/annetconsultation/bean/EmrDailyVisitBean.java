package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class EmrDailyVisitBean {
    private String type;
    private int fontSize;
    private String title;
    private String content;
}
