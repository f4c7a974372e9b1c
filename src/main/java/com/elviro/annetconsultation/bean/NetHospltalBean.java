/*
 * Serializable Lombok bean naming a hospital and its organisation code.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class NetHospltalBean implements Serializable {
    private String hospitalName;
    private String orgCode;
}
