package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class DoctorServeTimeBO {
    @Expose
    private String startTime;
    @Expose
    private String endTime;
    private long orderNum;

}
