/*
 * Carries one month's billing summary for a doctor: the year and month it covers, the number of
 * orders in it and their total money, as a Serializable bean.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

public class DoctorMonthBill implements Serializable {

    private Integer month;

    private Integer orderNumber;

    /**
     * A whole-number amount; no unit or rounding is applied here.
     */
    private Integer totalMoney;

    private Integer year;

    public Integer getMonth() {
        return month;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public Integer getTotalMoney() {
        return totalMoney;
    }

    public Integer getYear() {
        return year;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setTotalMoney(Integer totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
