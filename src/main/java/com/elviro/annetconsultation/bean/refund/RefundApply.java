/*
 * Serializable record of a refund request for an order, carrying requester, amount, reasons, state
 * and handling details; Lombok @Data generates its accessors and equality.
 */
package com.elviro.annetconsultation.bean.refund;

import java.io.Serializable;

import lombok.Data;

@Data
public class RefundApply implements Serializable {
    private Long id;
    private String createTime;
    private String orderCode;
    private Integer sponsor;
    private Integer money;
    private String cause;
    private String refundExplain;
    private Integer state;
    private Integer orderType;
    private String name;
    private String phone;
    private String orgCode;
    private String department;
    private String doctorId;
    private String patientId;
    private Long cardId;
    private String patientCardNo;
    private String adminId;
    private String opExplain;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean doctorHandle;
    private Integer test;
}
