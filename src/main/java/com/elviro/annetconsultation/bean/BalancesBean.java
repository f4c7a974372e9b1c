/*
 * Carries a total balance as text, with Lombok-generated accessors.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class BalancesBean {
    private String totalBalance;
}
