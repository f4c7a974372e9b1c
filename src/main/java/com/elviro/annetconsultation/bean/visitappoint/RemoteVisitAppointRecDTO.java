package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = false, equals and hashCode ignore the id, modifyDate and createTime inherited
 * from BaseDTO, so two records differing only in those compare equal. Lombok's toString here also
 * leaves out the inherited fields.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RemoteVisitAppointRecDTO extends BaseDTO implements Serializable {

    //预约记录编号
    private String appointRecNo;
    //所属诊室
    private String consultingRoomNo;
    //机构code
    private String orgCode;
    //科室id号
    private Long departmentId;
    //科室名称
    private String departmentName;
    //医生编号
    private String doctorId;
    //医生名
    private String doctorName;
    //患者id号
    private String patientId;
    //卡号
    private String patientCardNo;
    //卡持有者名称
    private String cardName;
    //患者性别
    private String cardSex;
    //排班id
    private Long schedulingId;
    //日期
    private String visitDate;
    //预约开始时间
    private String appointStartTime;
    //预约结束时间
    private String appointEndTime;
    //预约状态
    private Integer appointStatus;
    //预约时间
    private String appointTime;
    //审核状态
    private Integer auditStatus;
    //审核时间
    private String auditTime;
    //审核说明
    private String auditExplain;

    //执行状态
    private Integer execStatus;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //床位号
    private String bedNo;


    //备注
    private String remark;

}
