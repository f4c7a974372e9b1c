/*
 * Holds one doctor's profile for remote visit appointments, from identity, title, department,
 * hospital and organisation codes to online flags and a message pushed to the doctor. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString, so the class has fields only
 * and no logic.
 */
package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;

/**
 * departmentId is a Long while the other identifiers are strings; the flags isOpenServe and
 * isOnLine are boxed Integers, so null stays distinct from 0.
 */
@Data
public class RemoteVisitDoctorInfoDTO implements Serializable {

    /******************************医生信息**********************/

    /**
     * 医生id
     */
    private String doctorId;
    /**
     * 医生姓名
     */
    private String name;

    /**
     * 医生性别
     */
    private String sex;

    /**
     * 医生职称,如：副主任医师
     */
    private String position;

    /**
     * 医生毕业学校
     */
    private String education;

    /**
     * 医生所在科室
     */
    private String department;

    /**
     * 医生所在科室ID
     */
    private Long departmentId;
    /**
     * 医生所在科室编码
     */
    private String departmentCode;
    /**
     * 医院名称
     */
    private String hospital;
    /**
     * 机构ID
     */
    private String orgCode;

    /**
     * 医生介绍
     */
    private String introduction;

    /**
     * 擅长
     */
    private String speciality;

    /**
     * 工号
     */
    private String jobNumber;

    /**
     * 医生头像
     */
    private String headImage;

    /**
     * 用户ID
     */
    private String userId;
    /**
     * 院区
     */
    private String hospitalArea;
    /**
     * 子机构id
     */
    private String subOrgCode;
    /**
     * 是否在线会诊
     */
    private Integer isOpenServe;

    /**
     * 在线标志
     */
    private Integer isOnLine;
    /**
     * 向医生推送的会诊信息
     */
    private String sendWord;
}
