package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RecordImageTypeBean implements Serializable {
    private List<Attachment> imageAttachments;
    private String imageType;
    private String imageTypeName;
    private String createDate;
}
