/*
 * Stores a doctor's auto-reply setting (id, on/off flag, text, interval) with Lombok accessors.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

/**
 * 自动回复
 */
@Data
public class AutomaticResponse implements Serializable {
    //医生id
    @Expose
    private String doctorId;
    //是否打开自动回复
    @Expose
    private boolean opened;
    //自动回复内容
    @Expose
    private String content;
    //回复间隔时间
    private String intervalTime;

    public AutomaticResponse() {
    }

    public AutomaticResponse(AutomaticResponse automaticResponse) {
        if (automaticResponse == null) return;
        this.doctorId = automaticResponse.doctorId;
        this.opened = automaticResponse.opened;
        this.content = automaticResponse.content;
        this.intervalTime = automaticResponse.intervalTime;
    }
}
