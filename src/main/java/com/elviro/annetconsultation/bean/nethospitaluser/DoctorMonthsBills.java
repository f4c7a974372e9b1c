/*
 * Holds a doctor's bills grouped under string keys, each key mapping to a list of DoctorBill
 * entries, together with a balance and total money, as a Serializable bean.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DoctorMonthsBills implements Serializable {

    private Integer balance;

    private Map<String, List<DoctorBill>> doctorBillMap;

    private Integer totalMoney;

    public Integer getBalance() {
        return balance;
    }

    public Map<String, List<DoctorBill>> getDoctorBillMap() {
        return doctorBillMap;
    }

    public Integer getTotalMoney() {
        return totalMoney;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so edits made to it after this call change
     * this bean too.
     */
    public void setDoctorBillMap(Map<String, List<DoctorBill>> doctorBillMap) {
        this.doctorBillMap = doctorBillMap;
    }

    public void setTotalMoney(Integer totalMoney) {
        this.totalMoney = totalMoney;
    }
}
