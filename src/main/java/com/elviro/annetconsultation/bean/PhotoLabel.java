/*
 * A photo label whose four fields all carry @Expose, so a Gson instance set to skip unexposed
 * fields still handles each one.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

@Data
public class PhotoLabel implements Serializable {
    @Expose
    private String id;
    @Expose
    private String isPublic;
    @Expose
    private String userId;
    @Expose
    private String name;
}
