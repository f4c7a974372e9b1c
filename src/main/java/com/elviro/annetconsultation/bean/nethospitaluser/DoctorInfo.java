/*
 * Carries a doctor's profile, including identity, contact, hospital and department, consultation
 * roles, online and service flags, and prescribing and clinic permissions, as a serializable bean.
 * Lombok generates getters and setters for all fields except charityClinics, whose getter is
 * hand-written to replace null with false. Most fields carry the Gson Expose annotation. A Gson
 * instance built to exclude fields without it would leave subDoctorId and isExpert out of the
 * JSON, and a default Gson ignores the annotation. Gson reads fields directly, so the getter's
 * null-to-false rule does not reach serialized output.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 描述：医生对象
 */
@Getter
@Setter
public class DoctorInfo implements Serializable {

    /** 医生主键 */
    @Expose
    private String doctorId;
    /** 电话号码 */
    @Expose
    private String phone;
    /** 姓名 */
    @Expose
    private String name;
    /** 性别：男_女 */
    @Expose
    private String sex;
    /** 职务 */
    @Expose
    private String position;
    /** 学历 */
    @Expose
    private String education;
    /** 科室 */
    @Expose
    private String department;
    /**科室编号*/
    @Expose
    private Long departmentId;
    /** 医院 */
    @Expose
    private String hospital;
    /** 成就 */
    @Expose
    private String introduction;
    /** 擅长 */
    @Expose
    private String speciality;
    /** 工号 */
    @Expose
    private String jobNumber;
    /** 生日 */
    @Expose
    private Date birthDate;
    /** 头像 */
    @Expose
    private String headImage;
    /** 组织机构代码，不能为空 */
    @Expose
    private String orgCode;
    /** 微信OpenID */
    @Expose
    private String openId;
    /** 是否禁用充值：0.不禁用 1.禁用 */
    @Expose
    private Integer stopSeal;
    /** 是否有排班：1.此医生有排班 0.此医生没有排班 */
    @Expose
    private Integer haveScheduling;
    /** userID */
    @Expose
    private String userId;
    /**
     * The annotation sits before the doc comment but still applies to qrCode, because Java
     * attaches annotations to the next declaration regardless of comments in between.
     */
    @Expose
    /** 二维码 */
    private String qrCode;
    /** 是否认证 0:未认证；1：已认证 */
    @Expose
    private Integer isIdentify;
    /** 接受免费会诊：0.不接收 1.接受 */
    @Expose
    private Integer consultFree;
    /** 院区 */
    @Expose
    private String hospitalArea;

    /**专科会诊*/
    private String subDoctorId;

    /**是否是专科会诊专家*/
    private Integer isExpert;
    /**专科会诊所属机构编号*/
    @Expose
    private String subOrgCode;
    /**是否在线 0否 1是*/
    @Expose
    private Integer isOnline;
    /**是否开通定向医生服务 0否 1是*/
    @Expose
    private Integer isOpenServe;

    /**是否允许隐藏号码*/
    @Expose
    private Integer conner;

    /**是否上传了医师证*/
    @Expose
    private Integer uploadedIdentity;

    /**是否是全科医生，1-普通医生 2-全科医生*/
    @Expose
    private Integer generalPractice;

    /**角色id -1-非会诊专家  0-专科会诊专家 1-入驻专家 2-内部员工 3-运营管理人员 4-渠道经理*/
    @Expose
    private Integer role;

    /**院外急诊 联系人*/
    @Expose
    private String emergencyContact;

    /**院外急诊 联系人电话*/
    @Expose
    private String emergencyContactPhone;

    /**电子处方权*/
    @Expose
    private Boolean prescribeAuth;

    /**电子处方权剩余天数 ，非0时、且prescribeAuth为false 前端应提示剩余天数*/
    @Expose
    private String prescribeAuthDe;
    /**专家留言*/
    @Expose
    private String sendWord;

    /**是否允许义诊 1允许 0不允许*/
    @Expose
    private Boolean charityClinics;

    /**是否允许 阅片 1允许 0不允许*/
    @Expose
    private Boolean readingPacs;

    /**
     * Declaring this getter stops Lombok generating one for charityClinics, and the setter is
     * unaffected. Callers therefore see false whenever the flag was never set. The other Boolean
     * getters, for prescribeAuth and readingPacs, can still return null.
     */
    public Boolean getCharityClinics() {
        // When the field is null, this returns false. A stored true or false is returned
        // unchanged, so unboxing the result cannot throw.
        return charityClinics == null?false:charityClinics;
    }

    /**
     * Lists field values for logging, but leaves out subDoctorId, prescribeAuth, prescribeAuthDe,
     * sendWord, charityClinics and readingPacs. Fields added later must be appended here by hand
     * to appear.
     */
    @Override
    public String toString() {
        // Strings are quoted and numbers and the Date are printed through their own toString. Null
        // values print as the text null without failing.
        return "DoctorInfo{" +
                "doctorId='" + doctorId + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", position='" + position + '\'' +
                ", education='" + education + '\'' +
                ", department='" + department + '\'' +
                ", departmentId=" + departmentId +
                ", hospital='" + hospital + '\'' +
                ", introduction='" + introduction + '\'' +
                ", speciality='" + speciality + '\'' +
                ", jobNumber='" + jobNumber + '\'' +
                ", birthDate=" + birthDate +
                ", headImage='" + headImage + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", openId='" + openId + '\'' +
                ", stopSeal=" + stopSeal +
                ", haveScheduling=" + haveScheduling +
                ", userId='" + userId + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", isIdentify=" + isIdentify +
                ", consultFree=" + consultFree +
                ", hospitalArea='" + hospitalArea + '\'' +
                ", isExpert=" + isExpert +
                ", subOrgCode='" + subOrgCode + '\'' +
                ", isOnline=" + isOnline +
                ", isOpenServe=" + isOpenServe +
                ", conner=" + conner +
                ", uploadedIdentity=" + uploadedIdentity +
                ", generalPractice=" + generalPractice +
                ", role=" + role +
                ", emergencyContact='" + emergencyContact + '\'' +
                ", emergencyContactPhone='" + emergencyContactPhone + '\'' +
                '}';
    }
}
