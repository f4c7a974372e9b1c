/*
 * Pairs one date, kept as a string, with the money recorded for that day; InquiryMoneyBO holds a
 * list of these.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

public class InquiryDayMoneyBO implements Serializable {

    private String date;

    private Integer money;

    public String getDate() {
        return date;
    }

    public Integer getMoney() {
        return money;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }
}
