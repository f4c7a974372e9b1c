/*
 * Lombok bean pairing a PACS type label with its count.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PACSTopMoreBean {
    private String pacsType;
    private int pacsCount;
}
