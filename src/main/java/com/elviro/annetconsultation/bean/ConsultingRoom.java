/*
 * Carries one consultation room record between layers: its organization and department, the
 * doctor, the patient's card details, the chat group, the latest consultation's number, status and
 * times, deletion and payment flags, and counters. Lombok's @Data generates the getters, setters,
 * equals, hashCode and toString, so the class holds no logic of its own. It can be Java-serialized
 * because every field is a String or a boxed number or Boolean, and all of these are serializable.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 会诊室
 *
 */
@Data
public class ConsultingRoom implements Serializable {

    /**
     * Kept as a String, whereas departmentId is a Long. Like every field here it is a reference
     * type, so an unset value is null rather than zero or false.
     */
    private String id;

    /**
     * 机构编码
     */
    private String orgCode;

    /**
     * 科室Id
     */
    private Long departmentId;

    /**
     * 科室名称
     */
    private String departmentName;

    /**
     * 医生主键Id
     */
    private String doctorId;

    /**
     * 用户Id
     */
    private String userId;

    /**
     * 医生姓名
     */
    private String doctorName;

    /**
     * 患者主键ID
     */
    private String patientId;

    /**
     * 患者的卡号ID
     */
    private String patientCardNo;

    /**
     * 就诊人姓名
     */
    private String patientCardName;

    /**
     * 就诊人卡号
     */
    private String cardNo;

    /**
     * 卡号类型
     */
    private String cardType;

    /**
     * 卡性别
     */
    private Integer patientCardGander;

    /**
     * 卡年龄
     */
    private Integer patientCardAge;

    /**
     * 卡手机号
     */
    private String patientCardPhone;

    /**
     * 会诊室编号
     */
    private String consultingRoomNo;

    /**
     * 群组Id
     */
    private String groupId;

    /**
     * 导诊机器人Id
     */
    private String guideRobotId;

    /**
     * 医生是否已在群组内
     */
    private Boolean doctorInGroup;

    /**
     * 聊天时间戳
     */
    private Long chatTimestamp;

    /**
     * 最近一次会诊编号
     */
    private String lastInquiryNo;

    /**
     * 最近一次会诊状态
     */
    private Integer lastInquiryStatus;

    /**
     * 最近一次会诊的时间
     */
    private String lastInquiryTime;

    /**
     * 医生是否删除了此患者
     */
    private Boolean doctorDeleted;

    /**
     * 患者是否已删除
     */
    private Boolean patientDeleted;

    /**
     * 是否是测试数据
     */
    private Boolean test;

    /**
     * 就诊人卡的信息的来源
     */
    private String patientCardSource;

    /**
     * 是否已支付
     */
    private Boolean payed;

    /**
     * 已支付会诊单数
     */
    private Integer inquiryPayNum;

    /**
     * A Boolean wrapper has three states: true, false, or null when unset, so code that unboxes it
     * must check for null first.
     */
    private Boolean unscrambling;

    /**
     * This count and the next are separate Integer fields; nothing in this class keeps them in
     * step with each other or with inquiryPayNum.
     */
    private Integer noUnscrambleNumber;

    private Integer unscrambledNumber;

    /**
     * 会诊单超时关闭
     */
    private String inquiryTimeoutClose;

    /**
     * 最后一次会诊支付时间
     */
    private String lastInquiryPayTime;

    /**
     * 最后一次会诊开始时间
     */
    private String lastInquiryStartTime;

    /**
     * 最后一次会诊结束时间
     */
    private String lastInquiryEndTime;

    /**
     * 房间类型
     */
    private Integer roomType;
}
