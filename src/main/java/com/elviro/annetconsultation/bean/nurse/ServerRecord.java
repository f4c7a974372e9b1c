/*
 * Holds one recording-server record, with report, start and end times, duration and sound URL all
 * kept as strings. Lombok generates accessors, constructors and a builder, and the class is
 * Serializable.
 */
package com.elviro.annetconsultation.bean.nurse;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

//录音服务器表
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ServerRecord implements Serializable {

    @Expose
    private String reportTime; //报告时间

    @Expose
    private String soundUrl;  //录音URL

    @Expose
    private String duration;   //时间

    @Expose
    private String startTime;

    @Expose
    private String endTime;

}
