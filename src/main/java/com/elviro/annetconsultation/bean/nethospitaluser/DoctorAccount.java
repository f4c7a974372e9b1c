/*
 * Holds one doctor's account figures: total income, balance, withdrawable and withdrawn amounts,
 * and the count of withdrawals in progress. It also holds the bank card details and owning
 * organisation code, with Lombok-generated getters and setters and a hand-written toString.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 功能：医生账户
 */
@Getter
@Setter
public class DoctorAccount implements Serializable {

    /**
     * 医生ID
     */
    private String doctorId;

    /**
     * 当前总收入
     */
    private Integer totalMoney;

    /**
     * 余额
     */
    private Integer balance;

    /**
     * 可提现金额
     */
    private Integer usableMoney;

    /**
     * 已经支取金额
     */
    private Integer drawMoney;

    /**
     * 提现进行中的次数
     */
    private Integer drawings;

    /**
     * 卡号
     */
    private String bankcard;

    /**
     * 开户名
     */
    private String accountName;

    /**
     * 开户行
     */
    private String bankName;

    /**
     * 所属机构
     */
    private String orgCode;

    /**
     * Replaces Object.toString so logs show every one of the ten fields rather than a hash code.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. Null fields appear as
        // the text null, so this never throws on an unset account.
        return "DoctorAccount{" +
                "doctorId='" + doctorId + '\'' +
                ", totalMoney=" + totalMoney +
                ", balance=" + balance +
                ", usableMoney=" + usableMoney +
                ", drawMoney=" + drawMoney +
                ", drawings=" + drawings +
                ", bankcard='" + bankcard + '\'' +
                ", accountName='" + accountName + '\'' +
                ", bankName='" + bankName + '\'' +
                ", orgCode='" + orgCode + '\'' +
                '}';
    }
}
