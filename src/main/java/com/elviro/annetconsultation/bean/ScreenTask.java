package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One same-screen instruction: taskType 0 from this device, 1 from the viewer; taskLevel the depth
 * (page, exam, image); params its values; taskActivityID the page; mnAction the action.
 */
@Data
@NoArgsConstructor
public class ScreenTask implements Serializable {
    private int taskType;
    private int taskLevel;
    private String[] params;
    private int taskActivityID;
    private int mnAction;
    private String patientSno;

    public ScreenTask(int taskType, int taskLevel, String[] params, int taskActivityID, int mnAction) {
        this.taskType = taskType;
        this.taskLevel = taskLevel;
        this.params = params;
        this.taskActivityID = taskActivityID;
        this.mnAction = mnAction;
    }
}
