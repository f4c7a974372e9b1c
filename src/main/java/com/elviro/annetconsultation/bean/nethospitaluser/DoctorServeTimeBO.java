/*
 * Serializable time slot whose start and end are kept as strings, with Lombok-generated accessors.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

@Data
public class DoctorServeTimeBO implements Serializable {
    @Expose
    private String startTime;
    @Expose
    private String endTime;
    private long orderNum;

}
