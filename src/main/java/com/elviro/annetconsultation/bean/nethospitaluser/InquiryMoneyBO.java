/*
 * Summarizes inquiry money for one year and month: a day count, a total and a per-day breakdown as
 * a list of InquiryDayMoneyBO entries, in a Serializable bean.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;
import java.util.List;

public class InquiryMoneyBO implements Serializable {

    /**
     * Set separately from the list; nothing here keeps it equal to the list's size.
     */
    private Integer dayCount;

    private List<InquiryDayMoneyBO> inquiryDayMoneyBOList;

    private Integer month;

    /**
     * Also set independently and not recomputed from the daily amounts, e.g. days of 30 and 20 do
     * not make this 50 unless a caller sets it.
     */
    private Integer totalMoney;

    private Integer year;

    public Integer getDayCount() {
        return dayCount;
    }

    public List<InquiryDayMoneyBO> getInquiryDayMoneyBOList() {
        return inquiryDayMoneyBOList;
    }

    public Integer getMonth() {
        return month;
    }

    public Integer getTotalMoney() {
        return totalMoney;
    }

    public Integer getYear() {
        return year;
    }

    public void setDayCount(Integer dayCount) {
        this.dayCount = dayCount;
    }

    public void setInquiryDayMoneyBOList(List<InquiryDayMoneyBO> inquiryDayMoneyBOList) {
        this.inquiryDayMoneyBOList = inquiryDayMoneyBOList;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public void setTotalMoney(Integer totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
