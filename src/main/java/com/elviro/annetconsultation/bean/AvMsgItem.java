/*
 * Holds one audio/video message record, linking a room, its validity and creation time to a
 * consultation and its same-screen room; the Lombok setters return the item, so calls can be
 * chained.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AvMsgItem implements Serializable {
    /**
     * Starts as an empty string rather than null, so reading it before any set never yields null.
     */
    private String avRoomId = "";
    private Boolean avMsgIsValid;
    private String avCreateTime;
    private String consultationId;
    private String sameScreenRoomNo;
    private String sameScreenRoomPassWord;
}
