/*
 * One remote round record with a date, a name, text content and attachments. The attachment list
 * stays null until set.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class RemoteRoundBean {
    /** 查房记录ID，删除时用 */
    private String remoteRoundId;
    /** 写这次查房的医生 */
    private String userId;
    private String createDate;
    private String name;
    private String content;
    private List<RemoteRoundAttachment> remoteRoundAttachments;
}
