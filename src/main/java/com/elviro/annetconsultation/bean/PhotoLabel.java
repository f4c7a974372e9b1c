package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PhotoLabel implements Serializable {
    private String id;
    private String isPublic;
    private String userId;
    private String name;
}
