package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class RemoteRoundAttachment {
    private String attachmentAttribute;
    private String attachmentType;
    private String attachmentUrl;
}
