/*
 * Holds one patient's visit card: card and patient identifiers, organisation code, demographics,
 * phone, ID number, a query input and a bed number, with accessors, equals, hashCode and toString
 * generated by Lombok's @Data.
 */
package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;

@Data
public class RemoteVisitPatientCardDTO implements Serializable {


    private String patientCardNo;
    private String patientId;
    /**
     * isDefault is a String, unlike the Boolean self field, so it can hold null or any text.
     */
    private String isDefault;
    private String orgCode;

    /**
     * 就诊卡号
     */
    private String cardNo;
    /**
     * 就诊卡类型
     */
    private String cardType;
    /**
     * 患者
     */
    private String name;
    /**
     * 性别
     */
    private String sex;
    /**
     * 性别代码
     */
    private String sexCode;
    /**
     * 年龄
     */
    private Integer age;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 身份证号
     */
    private String idNumber;

    /**
     * 就诊卡id
     */
    private String patientCardId;

    /**
     * 查询入参
     */
    private String queryData;

    /**
     * 是否是本人就诊卡
     */
    private Boolean self;

    /**
     * 床位号
     */
    private String bedNumber;


}
