/*
 * Holds one top group of a custom record: its attachments, name and code.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class CustomRecordTopBean {
    private List<Attachment> attachments;
    private String groupName;
    private String groupCode;
}
