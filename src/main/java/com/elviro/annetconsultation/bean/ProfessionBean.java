/*
 * A profession name paired with a groupEnd flag that starts false.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ProfessionBean {
    private String profession;
    private boolean groupEnd;
}
