/*
 * Serializable data holder for one nurse appointment: who booked it, the patient and card details,
 * the time slot, medical notes, and its payment, audit and progress state. The three nested enums
 * define the integer codes that the payStatus, auditStatus and status fields store, and callers
 * read those codes through getValue().
 */
package com.elviro.annetconsultation.bean.nurse;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so a newly
 * added field is included automatically.
 */
@Data
public class AppointNurseRecord implements Serializable {
    private Long id;
    private String consultingRoomNo;
    private String orgCode;
    private String doctorId;
    private String userId;
    private String doctorName;
    private String department;
    private Long departmentId;
    private String patientId;
    private String patientName;
    private String patientCertType;
    private String patientCertNo;
    private String patientPhone;
    private String patientCardNo;
    private String cardNo;
    private String cardType;
    private String cardName;
    private Integer cardGender;
    private Integer cardAge;
    private String cardIdNumber;
    private String cardPhone;
    private String address;
    private String appointDate;
    private Integer timeQuantum;
    private String appointStartTime;
    private String appointEndTime;
    private Integer wantNurseGender;
    private String diseaseSituation;//诊疗情况
    private String allergicHistory;//过敏史
    private String previousHistory;//既往史
    private Integer price;
    private Boolean selfAssessment;
    /**
     * Stores the raw code rather than the enum, so compare against PayStatus.X.getValue(); for
     * example, PAYED is stored as 10.
     */
    private Integer payStatus;//0-未支付 10-已支付 20-已退款
    /**
     * Holds an AuditStatus code, where PASS is 10.
     */
    private Integer auditStatus;//0-未审核 10-审核通过 20-审核不通过
    /**
     * Holds a Status code, moving from NON_START 0 through START 10 to END 20.
     */
    private Integer status;//0-未开始 10-进行中 20-已结束
    private Boolean refunding;//是否退款中
    private String orderCode;
    private String payTime;
    private String startTime;
    private String endTime;
    private Boolean noPay;
    private String auditName;
    private String auditPhone;
    private String auditRemarks;
    private Boolean nurseDepart;//护士端是否出门
    private String departTime;//护士出门时间
    private String refundTime;//退款时间
    private String auditTime;//审核时间

    //支付状态
    public enum PayStatus{
        NON_PAY(0,"未支付"),
        PAYED(10,"已支付"),
        REFUNDED(20,"已退款");

        int value;
        /**
         * No accessor exposes msg, so the label can only be read from inside this package.
         */
        String msg;

        PayStatus(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }
    }

    //审核状态
    public enum AuditStatus{
        NON_AUDIT(0,"未审核"),
        PASS(10,"审核通过"),
        NO_PASS(20,"审核不通过");

        int value;
        String msg;

        AuditStatus(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }
    }

    //订单状态
    public enum Status{
        NON_START(0,"未开始"),
        START(10,"进行中"),
        END(20,"已结束");

        int value;
        String msg;

        Status(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }
    }

}
