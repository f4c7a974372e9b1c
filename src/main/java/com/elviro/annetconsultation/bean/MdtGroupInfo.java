/*
 * Lombok bean holding a group's name and description text.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class MdtGroupInfo {
    private String name;
    private String desc;
}
