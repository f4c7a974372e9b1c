/*
 * Holds a system message's session, type, read flag and request time.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class IMSysMsgItem {
    private String msgSession;
    private String msgType;
    private String isRead;
    private long requestTime;
}
