/*
 * Serializable patient record whose @Expose fields are the ones a Gson built to require @Expose
 * reads and writes. checkRecordDefault looks at the patient fields, overview and attachments
 * first, then at the nested Detail's treatment fields.
 */
package com.elviro.annetconsultation.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public class MedicalRecordBean implements Serializable {
    private int RECORD_MODE;
    @Expose
    private String medicalId;
    @Expose
    private String patientName;
    @Expose
    private String patientGender;
    @Expose
    private String patientAge;
    @Expose
    private String createTime;
    @Expose
    private String state;
    @Expose
    private ArrayList<Attachment> attachments;
    @Expose
    private String answer;
    @Expose
    private String receiverId;
    @Expose
    private String answerAttachmentInfo;
    /**
     * Detail starts non-null, so the form can fill its fields at once; checkRecordDefault still
     * checks for null in case a setter replaced it.
     */
    @Expose
    private Detail detail = new Detail();
    @Expose
    private String treatType;
    @Expose
    private String overView;
    @Expose
    private String userId;

    /**
     * True when the record holds something beyond its defaults (a patient field, a detail field, the
     * overview or an attachment), so it can be saved. The hospital code is left out: the form always
     * writes one.
     */
    public boolean checkRecordDefault() {
        // TextUtils.isEmpty treats null and "" alike, so a field set to "" still counts as
        // default; for example, patientAge "30" alone is enough to return true here.
        if (!TextUtils.isEmpty(patientName) || !TextUtils.isEmpty(patientGender) || !TextUtils.isEmpty(patientAge)
                || !TextUtils.isEmpty(overView) || (attachments != null && !attachments.isEmpty())) {
            return true;
        }
        // Reached only when every top-level field is empty; a null Detail then means nothing was
        // entered, so the result is false.
        return detail != null && (!TextUtils.isEmpty(detail.getTreatHospital()) || !TextUtils.isEmpty(detail.getTreatDepart())
                || !TextUtils.isEmpty(detail.getTreatTime()) || !TextUtils.isEmpty(detail.getDiagnosis())
                || !TextUtils.isEmpty(detail.getSelfNote()));
    }

    @Data
    public static class Detail implements Serializable {
        @Expose
        private String treatHospital;
        @Expose
        private String treatHospitalCode;
        @Expose
        private String treatDepart;
        @Expose
        private String treatTime;
        @Expose
        private String diagnosis;
        @Expose
        private String selfNote;
    }
}
