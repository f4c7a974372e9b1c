/*
 * One attachment of a remote round record: its attribute, type and URL, each marked @Expose.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import lombok.Data;

@Data
public class RemoteRoundAttachment {
    @Expose
    private String attachmentAttribute;
    @Expose
    private String attachmentType;
    @Expose
    private String attachmentUrl;
}
