/*
 * Image attachments grouped under one type, display name and date. The list starts empty, so
 * getImageAttachments returns non-null unless null is set.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class RecordImageTypeBean implements Serializable {
    private List<Attachment> imageAttachments = new ArrayList<>();
    private String imageType;
    private String imageTypeName;
    private String createDate;
}
