/*
 * Carries a card number and its card organisation as text.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class BankCardBean {
    private String cardNumber;
    private String cardOrg;
}
