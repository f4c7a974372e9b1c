/*
 * A photo attachment with local and remote locations, owner, patient, remark, a selection flag and
 * its labels. PhotoLabel is Serializable, so the label list serializes along with it.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public class PhotoModeAttachment implements Serializable {
    private ArrayList<PhotoLabel> photoLabels;
    private String localPath;
    private String attachmentUrl;
    private String id;
    private String attachmentOwner;
    private String attachmentType;
    private String orgCode;
    private String patientSno;
    private String remark;
    private boolean select;
}
