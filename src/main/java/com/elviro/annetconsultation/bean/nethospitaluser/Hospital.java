package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

import lombok.Data;

@Data
public class Hospital implements Serializable {

    /**
     * timeoutSec : 问诊超时时间设置单位秒
     * timeoutHandle : 问诊超时处理
     * needRealNameAuth : 是否需要强制实名认证
     * departmentGrade : 科室等级
     * drawingsRatio : 绘图比例
     * integralRatio : 积分比例
     * departmentArea : 科室区域比例
     * remindSec : 结束前提醒时间
     * reqEndTime : 新注册用户有效时间
     * haveArea : 公共区大小
     * timeoutNoPayOut : 未支付超时
     * logoUrl : 医院Logo url
     * iconUrl : 医院Icon url
     * outBeginRemindSec : 开始前提醒
     * limitationSec : 只能提前/滞后加入会诊
     * inquiryTimeoutRefund : 未接诊申请退款设置超时时间
     * inquiryTimeoutClose : 未接诊关闭设置超时时间
     * hostOrgCode : 主机 OrgCode
     * vpnUsername : vpn的用户名
     * vpnPassword : vpn的密码
     * vpnHospitalServerUrl : vpn环境的医院CDS url
     */

    private Long id;
    private String orgCode;
    private String name;
    private String commonName;
    private Long timeoutSec;
    private Integer timeoutHandle;
    private Integer needRealNameAuth;
    private Integer departmentGrade;
    private Integer drawingsRatio;
    private Integer integralRatio;
    private Integer departmentArea;
    private Long remindSec;
    private Long reqEndTime;
    private Integer haveArea;
    private Long timeoutNoPayOut;
    private String logoUrl;
    private String iconUrl;
    private Long outBeginRemindSec;
    private Long limitationSec;
    private Long inquiryTimeoutRefund;
    private Long inquiryTimeoutClose;
    private String hospitalServerUrl;
    private String cdsAddress;
    private String doctorQRCodeType;
    private String hostOrgCode;
    /**
     * This is a primitive, so it reads false when unset rather than null. Lombok names its getter
     * isNeedVpn().
     */
    private boolean needVpn;
    private String vpnAddress;
    private String vpnUsername;
    private String vpnPassword;
    private String vpnHospitalServerUrl;

}
