package com.elviro.annetconsultation.bean.image;

import lombok.Data;

/**
 * The grade one consultation member is given.
 */
@Data
public class ConUserGrade {
    private String userId;
    private String score;
}
