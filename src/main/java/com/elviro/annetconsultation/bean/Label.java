/*
 * Plain Lombok bean tying an id and patient number to a name.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class Label {
    private String id;
    private String patientNum;
    private String name;
}
