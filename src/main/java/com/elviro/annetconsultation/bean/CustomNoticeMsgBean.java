/*
 * Carries a notice message: its code, sender, receivers, consultation and time stamp.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class CustomNoticeMsgBean {
    private String noticeCode;
    private String senderId;
    private String receiveIds;
    private String consultationId;
    private String timeStamp;
}
