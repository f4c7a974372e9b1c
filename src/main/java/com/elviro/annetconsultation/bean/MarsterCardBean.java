/*
 * Lombok bean holding a card's organisation and number as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class MarsterCardBean {
    private String cardOrg;
    private String cardNumber;
}
