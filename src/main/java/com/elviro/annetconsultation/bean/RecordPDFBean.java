/*
 * Metadata for one record document: group, id, title, creator, and creation and modification
 * times, all as text.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class RecordPDFBean {
    private String groupName;
    private String recordId;
    private String recordTitle;
    private String creatTime;
    private String groupId;
    private String creator;
    private String modifyTime;
}
