/*
 * Serializable data holder for one refund, linking an order to doctor, patient, card, organization
 * and department, with Lombok generating accessors, equals, hashCode and toString.
 */
package com.elviro.annetconsultation.bean.refund;

import java.io.Serializable;

import lombok.Data;

@Data
public class Refund implements Serializable {
    private Long id;
    private String refundCode;
    private String orderCode;
    private String doctorId;
    private String patientId;
    private Long cardId;
    private String cause;
    private Integer refundMoney;
    private Integer refundType;
    private Integer orderType;
    private String orgCode;
    private String department;
}
