/*
 * Pairs one PrediagnosisSheet with a list of PrediagnosisAttachment records so they travel
 * together as one Serializable value, and its accessors only read and write those two fields.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import com.elviro.annetconsultation.bean.PrediagnosisAttachment;
import com.elviro.annetconsultation.bean.PrediagnosisSheet;

import java.io.Serializable;
import java.util.List;

public class PrediagnosisBO implements Serializable {
    private List<PrediagnosisAttachment> prediagnosisAttachmentList;
    private PrediagnosisSheet prediagnosisSheet;

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list show
     * up in this object, and it is null until set.
     */
    public List<PrediagnosisAttachment> getPrediagnosisAttachmentList() {
        return prediagnosisAttachmentList;
    }

    public PrediagnosisSheet getPrediagnosisSheet() {
        return prediagnosisSheet;
    }

    public void setPrediagnosisAttachmentList(List<PrediagnosisAttachment> prediagnosisAttachmentList) {
        this.prediagnosisAttachmentList = prediagnosisAttachmentList;
    }

    public void setPrediagnosisSheet(PrediagnosisSheet prediagnosisSheet) {
        this.prediagnosisSheet = prediagnosisSheet;
    }


}
