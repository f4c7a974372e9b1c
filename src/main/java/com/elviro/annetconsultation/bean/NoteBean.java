/*
 * Lombok bean for one note message, with all its fields held as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class NoteBean {
    private String msgContent;
    private String msgId;
    private String msgSource;
    private String msgTime;
}
