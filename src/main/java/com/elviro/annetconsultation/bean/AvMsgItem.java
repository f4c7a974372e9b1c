package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AvMsgItem implements Serializable {
    private String avRoomId;
    private Boolean avMsgIsValid;
    private String avCreateTime;
    private String consultationId;
}
