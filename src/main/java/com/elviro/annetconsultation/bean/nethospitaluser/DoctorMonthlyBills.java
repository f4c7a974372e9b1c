/*
 * Collects a doctor's per-month summaries into one Serializable object, along with a balance and
 * an overall total money figure.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;
import java.util.List;

public class DoctorMonthlyBills implements Serializable {

    private Integer balance;

    private List<DoctorMonthBill> doctorMonthBillList;

    private Integer totalMoney;

    public Integer getBalance() {
        return balance;
    }

    public List<DoctorMonthBill> getDoctorMonthBillList() {
        return doctorMonthBillList;
    }

    public Integer getTotalMoney() {
        return totalMoney;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through this bean.
     */
    public void setDoctorMonthBillList(List<DoctorMonthBill> doctorMonthBillList) {
        this.doctorMonthBillList = doctorMonthBillList;
    }

    public void setTotalMoney(Integer totalMoney) {
        this.totalMoney = totalMoney;
    }
}
