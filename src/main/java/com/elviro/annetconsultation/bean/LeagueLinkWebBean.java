/*
 * Lombok bean pairing a title with a logo held as an int.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class LeagueLinkWebBean {
    private int logo;
    private String title;
}
