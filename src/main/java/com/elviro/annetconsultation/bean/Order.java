/*
 * Plain data holder for one order, carrying hospital, department, doctor, patient, payment, refund
 * and external-system fields, with no logic of its own beyond what Lombok generates.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class Order implements Serializable {
    // 医院编号
    private String orgCode;
    // 科室名称
    private String departmentName;
    // 医生编号
    private String doctorId;
    // 系统用户编号
    private String userId;
    // 工号
    private String jobNumber;
    // 医生姓名
    private String doctorName;
    // 患者编号
    private String patientId;
    // 患者就诊卡号
    private String patientCardNo;
    private String patientCardName;

    // 订单编号
    private String orderCode;
    private Long cardId;

    // 支付金额
    private Integer money;
    // 退款金额
    private Integer refundMoney;
    // 订单状态
    private Integer state;
    private String openId;
    // 订单类型
    private Integer orderType;
    // 病历单类别
    private Integer recordClass;

    private String orderMsg;
    // 支付时间
    private String payTime;
    // 退款时间
    private String refundTime;
    // 科室
    private String department;
    private Long departmentId;
    // 科室编号
    private String departmentCode;
    private Integer isFree;
    private String appId;
    private String mchId;
    private Integer useSub;
    // 医生是否删除
    private Integer doctorDeleted;
    // 患者是否删除
    private Integer patientDeleted;
    // 是否是测试订单
    private Integer test;
    // 退款单号
    private String refundCode;
    // 支付方式
    private String payType;
    // 医保类型
    private String insuranceType;

    private String extOrderCode;
    private Integer extStatus;
    private String extConfigId;
    private String extRefundResult;

    /**
     * A null here is distinct from false, so test it with Boolean.TRUE.equals rather than by
     * unboxing.
     */
    private Boolean refundError;
    private String refundResult;
}
