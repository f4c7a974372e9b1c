/*
 * Serializable holder of a single sub-account user id.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubAccount implements Serializable {
    private String subUserId;
}
