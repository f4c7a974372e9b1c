package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class RemoteRoundBean {
    private String createDate;
    private String name;
    private String content;
    private List<RemoteRoundAttachment> remoteRoundAttachments;
}
