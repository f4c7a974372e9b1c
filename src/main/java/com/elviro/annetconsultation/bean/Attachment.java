/*
 * Describes one attachment: its type, remote URL and local path, upload and download flags,
 * progress, selection and voice details. It also carries consultation, record, medical and
 * referral ids. Every field has Gson's @Expose, so a Gson built to honour that annotation
 * serialises all of them. The explicit constructors build placeholder, plain media and
 * record-bound entries; the no-argument one comes from Lombok.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Attachment implements Serializable {
    @Expose
    private String attachmentType;
    @Expose
    private String attachmentAttribute;
    @Expose
    private String attachmentUrl;
    @Expose
    private String consultationId;
    @Expose
    private String recordId;
    @Expose
    private boolean downloadSuccess;
    @Expose
    private String attachmentLocal;
    @Expose
    private String attachmentOwner;
    /**
     * Field initialisers run in every constructor, so each new attachment starts with updateFinish
     * true and updateSuccess false.
     */
    @Expose
    private Boolean updateFinish = true;
    @Expose
    private Boolean updateSuccess = false;
    @Expose
    private String flag;
    @Expose
    private String medicalAttachmentId;
    @Expose
    private int progress;
    /**
     * A Boolean that stays null until set, unlike the two update flags, which start with values.
     */
    @Expose
    private Boolean select;
    @Expose
    private String medicalId;
    @Expose
    private String voiceTime;
    @Expose
    private String isMyVoice;
    @Expose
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

    /**
     * Runs the five-argument constructor first, then adds the record and consultation ids. Here
     * the two ids lead the argument list, in the order record id, then consultation id.
     */
    public Attachment(String recordId, String consultationId, String attachmentType, String attachmentUrl,
                      String attachmentLocal, String voiceTime, String isMyVoice) {
        this(attachmentType, attachmentUrl, attachmentLocal, voiceTime, isMyVoice);
        this.recordId = recordId;
        this.consultationId = consultationId;
    }
}
