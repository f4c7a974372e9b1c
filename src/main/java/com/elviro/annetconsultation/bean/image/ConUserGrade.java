package com.elviro.annetconsultation.bean.image;

import com.google.gson.annotations.Expose;

import lombok.Data;

/**
 * The grade one consultation member is given.
 */
@Data
public class ConUserGrade {
    @Expose
    private String userId;
    @Expose
    private String score;
}
