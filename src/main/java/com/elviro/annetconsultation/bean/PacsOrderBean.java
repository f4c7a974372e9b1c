/*
 * Pairs an order name with an integer serial, which reads 0 until set.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PacsOrderBean {
    private String name;
    private int serial;
}
