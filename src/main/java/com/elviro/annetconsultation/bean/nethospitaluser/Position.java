/*
 * Holds a single name value, with Lombok accessors.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import lombok.Data;

@Data
public class Position {
    private String name;
}
