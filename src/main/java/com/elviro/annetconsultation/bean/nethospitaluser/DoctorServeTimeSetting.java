/*
 * Serializable doctor serve settings: an on/off switch, time slots and a do-not-disturb window,
 * with Lombok-generated accessors.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

/**
 * 医生工作时间和勿扰时间设定
 */
@Data
public class DoctorServeTimeSetting implements Serializable {
    private boolean orgOpenServe = true;
    @Expose
    private boolean doctorOpenServe;
    @Expose
    private DoctorServeTimeBO[] serveTimeList;
    @Expose
    private boolean appNewsDnd;
    @Expose
    private String dndStartTime;
    @Expose
    private String dndEndTime;
}
