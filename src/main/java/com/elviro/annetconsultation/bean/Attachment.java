package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Attachment implements Serializable {
    private String attachmentType;
    private String attachmentAttribute;
    private String attachmentUrl;
    private String consultationId;
    private String recordId;
    private boolean downloadSuccess;
    private String attachmentLocal;
    private String attachmentOwner;
    private Boolean updateFinish;
    private Boolean updateSuccess;
    private String flag;
    private String medicalAttachmentId;
    private int progress;
    private Boolean select;
    private String medicalId;
    private String voiceTime;
    private String isMyVoice;
    private String referralId;

    /** A placeholder entry ("addType", "editType") that carries only its attribute. */
    public Attachment(String attachmentAttribute) {
        this.attachmentAttribute = attachmentAttribute;
    }

    /** attachmentType "1" voice, "2" image; isMyVoice "1" recorded here, "2" taken from a file. */
    public Attachment(String attachmentType, String attachmentUrl, String attachmentLocal, String voiceTime, String isMyVoice) {
        this.attachmentType = attachmentType;
        this.attachmentUrl = attachmentUrl;
        this.attachmentLocal = attachmentLocal;
        this.voiceTime = voiceTime;
        this.isMyVoice = isMyVoice;
    }

    public Attachment(String recordId, String consultationId, String attachmentType, String attachmentUrl,
                      String attachmentLocal, String voiceTime, String isMyVoice) {
        this(attachmentType, attachmentUrl, attachmentLocal, voiceTime, isMyVoice);
        this.recordId = recordId;
        this.consultationId = consultationId;
    }
}
