package com.elviro.annetconsultation.bean;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

@Data
public class MedicalRecordBean implements Serializable {
    private int RECORD_MODE;
    private String medicalId;
    private String patientName;
    private String patientGender;
    private String patientAge;
    private String createTime;
    private String state;
    private ArrayList<Attachment> attachments;
    private String answer;
    private String receiverId;
    private String answerAttachmentInfo;
    private Detail detail = new Detail();
    private String treatType;
    private String overView;
    private String userId;

    /**
     * True when the record holds something beyond its defaults (a patient field, a detail field, the
     * overview or an attachment), so it can be saved. The hospital code is left out: the form always
     * writes one.
     */
    public boolean checkRecordDefault() {
        if (!TextUtils.isEmpty(patientName) || !TextUtils.isEmpty(patientGender) || !TextUtils.isEmpty(patientAge)
                || !TextUtils.isEmpty(overView) || (attachments != null && !attachments.isEmpty())) {
            return true;
        }
        return detail != null && (!TextUtils.isEmpty(detail.getTreatHospital()) || !TextUtils.isEmpty(detail.getTreatDepart())
                || !TextUtils.isEmpty(detail.getTreatTime()) || !TextUtils.isEmpty(detail.getDiagnosis())
                || !TextUtils.isEmpty(detail.getSelfNote()));
    }

    @Data
    public static class Detail implements Serializable {
        private String treatHospital;
        private String treatHospitalCode;
        private String treatDepart;
        private String treatTime;
        private String diagnosis;
        private String selfNote;
    }
}
