package com.elviro.annetconsultation.bean.nurse;

import java.io.Serializable;

import lombok.Data;

/**
 * 预约日历
 */
@Data
public class NurseCalendar implements Serializable {
    /**
     * 医院编码
     */
    private String orgCode;

    /**
     * 医生编号
     */
    private String doctorId;

    /**
     * 预约记录Id
     */
    private Long appointRecId;

    /**
     * 预约日期
     */
    private String appointDate;

    /**
     * 时间段
     */
    private Integer timeQuantum;

    /**
     * 时间段开始时间
     */
    private String startTime;

    /**
     * 时间段结束时间
     */
    private String endTime;

}
