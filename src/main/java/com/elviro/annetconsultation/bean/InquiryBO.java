/*
 * Serializable aggregate that bundles one inquiry with its order, its InquiryOther record, a
 * pre-diagnosis sheet and a list of pre-diagnosis attachments. Each part is exposed through a
 * plain getter and setter, with no copying or validation.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class InquiryBO implements Serializable {

    private Inquiry inquiry;
    private InquiryOrder inquiryOrder;
    private InquiryOther inquiryOther;
    /**
     * Held by reference: the setter stores the caller's list and the getter returns that same
     * list, so a change on either side shows on the other. The field stays null until it is set.
     */
    private List<PrediagnosisAttachment> prediagnosisAttachmentList;
    private PrediagnosisSheet prediagnosisSheet;

    public Inquiry getInquiry() {
        return this.inquiry;
    }

    public InquiryOrder getInquiryOrder() {
        return this.inquiryOrder;
    }

    public InquiryOther getInquiryOther() {
        return this.inquiryOther;
    }

    public List<PrediagnosisAttachment> getPrediagnosisAttachmentList() {
        return this.prediagnosisAttachmentList;
    }

    public PrediagnosisSheet getPrediagnosisSheet() {
        return this.prediagnosisSheet;
    }

    public void setInquiry(Inquiry inquiry) {
        this.inquiry = inquiry;
    }
    public void setInquiryOrder(InquiryOrder inquiryOrder) {
        this.inquiryOrder = inquiryOrder;
    }
    public void setInquiryOther(InquiryOther inquiryOther) {
        this.inquiryOther = inquiryOther;
    }
    public void setPrediagnosisAttachmentList(List<PrediagnosisAttachment> prediagnosisAttachmentList) {
        this.prediagnosisAttachmentList = prediagnosisAttachmentList;
    }
    public void setPrediagnosisSheet(PrediagnosisSheet prediagnosisSheet) {
        this.prediagnosisSheet = prediagnosisSheet;
    }
}
