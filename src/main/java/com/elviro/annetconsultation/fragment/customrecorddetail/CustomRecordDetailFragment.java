/*
 * Loads one self-built medical record and fills the page with it. onCreateView takes the record id
 * from the consultation's patient number, or else from a passed MedicalRecordBean, and loadRecord
 * asks MedicalRecordEngine for the record. On success, showRecord writes the patient line,
 * diagnosis and overview, then rebuilds the image column from the attachments. The root view is
 * cached, so the record loads once.
 */
package com.elviro.annetconsultation.fragment.customrecorddetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.fragment.ConsultationMedicalBaseFragment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 自建病历会诊（患者流水号类型 "10"）的病历页：会诊的患者流水号即病历号，取回病历后显示患者、诊断、
 * 概述和病历图片。
 */
public class CustomRecordDetailFragment extends ConsultationMedicalBaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_custom_record_detail, container, false);
            Bundle args = getArguments();
            Consultation consultation = args == null ? null : (Consultation) args.getSerializable("consultation");
            MedicalRecordBean record = args == null ? null : (MedicalRecordBean) args.getSerializable("medicalRecordBean");
            // The consultation wins when both are present; with neither, nothing is loaded and the
            // page stays blank.
            if (consultation != null) {
                loadRecord(consultation.getPatientSno());
            } else if (record != null) {
                loadRecord(record.getMedicalId());
            }
        }
        return rootView;
    }

    private void loadRecord(String medicalId) {
        MedicalRecordEngine.getInstance().getMedicalRecord(medicalId, new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                ToastUtils.show(errInfo);
            }

            @Override
            public void successCallBack(Object data) {
                // Skips the update if the fragment is no longer attached, since getString and
                // getResources need it; other response types are ignored.
                if (data instanceof MedicalRecordBean && isAdded()) {
                    showRecord((MedicalRecordBean) data);
                }
            }
        });
    }

    /**
     * Gender "1" and "2" show the men and women strings, null shows nothing, and any other code is
     * shown as is. For example, a name, gender "2" and age "30" give the name, the women string
     * and "30", joined by two spaces. A null name appears as the text "null".
     */
    private void showRecord(MedicalRecordBean record) {
        ((TextView) rootView.findViewById(R.id.tv_custom_record_patient)).setText(record.getPatientName() + "  "
                + ("1".equals(record.getPatientGender()) ? getString(R.string.gender_men)
                : "2".equals(record.getPatientGender()) ? getString(R.string.gender_women)
                : record.getPatientGender() == null ? "" : record.getPatientGender()) + "  "
                + (record.getPatientAge() == null ? "" : record.getPatientAge()));
        ((TextView) rootView.findViewById(R.id.tv_custom_record_diagnosis)).setText(
                record.getDetail() == null ? "" : record.getDetail().getDiagnosis());
        ((TextView) rootView.findViewById(R.id.tv_custom_record_overview)).setText(record.getOverView());
        LinearLayout images = rootView.findViewById(R.id.ll_custom_record_images);
        // Cleared first so a repeated load does not stack a second set of images.
        images.removeAllViews();
        if (record.getAttachments() == null) {
            return;
        }
        // Image height is 240 density-independent pixels converted to raw pixels, e.g. 480 px at
        // density 2.0; width fills the column.
        int size = (int) (getResources().getDisplayMetrics().density * 240);
        for (Attachment attachment : record.getAttachments()) {
            // Only attachments of type "2" with a URL become images; others are skipped.
            if (attachment.getAttachmentUrl() == null || !"2".equals(attachment.getAttachmentType())) {
                continue;
            }
            ImageView image = new ImageView(getHostActivity());
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            images.addView(image);
            UiUtils.loadImage(attachment.getAttachmentUrl(), image);
        }
    }
}
