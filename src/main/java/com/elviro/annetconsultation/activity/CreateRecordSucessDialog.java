/*
 * Dialog-style activity shown after a medical record is saved or shared; it offers to start a
 * consultation from that record. startConsultation shows a waiting dialog and asks
 * MedicalRecordEngine to turn the record into a Consultation. On success it opens
 * ReservationConsultationActivity with the result and closes. On failure it dismisses the dialog
 * and shows the error.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 病历保存（或分享）后的提示框：可就此病历发起会诊申请，或关闭。
 * 由病历页（MedicalRecordActivity）在保存成功和"分享"时打开，带 "medicalRecordBean"，分享时另带 "isShareMode"。
 */
public class CreateRecordSucessDialog extends Activity {

    private MedicalRecordBean medicalRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_record_success);
        medicalRecord = (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
        // Share mode changes only the title text.
        boolean shareMode = getIntent().getBooleanExtra("isShareMode", false);
        ((TextView) findViewById(R.id.tv_record_success_title)).setText(shareMode ? R.string.record_share_title : R.string.record_save_success);
        if (medicalRecord != null) {
            ((TextView) findViewById(R.id.tv_record_success_patient)).setText(medicalRecord.getPatientName());
        }
        findViewById(R.id.tv_record_success_close).setOnClickListener(v -> finish());
        View consult = findViewById(R.id.tv_record_success_consult);
        // With no record the consult button is hidden, so startConsultation only runs with a
        // record.
        consult.setVisibility(medicalRecord == null ? View.GONE : View.VISIBLE);
        consult.setOnClickListener(v -> startConsultation());
    }

    private void startConsultation() {
        // Both callbacks dismiss this waiting dialog.
        DialogUtil.showWaitingDialog(this);
        MedicalRecordEngine.getInstance().recordToConsultation(medicalRecord, new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                DialogUtil.dismissAll();
                ToastUtils.show(errorMsg);
            }

            @Override
            public void successCallBack(Object data) {
                DialogUtil.dismissAll();
                Consultation consultation = (Consultation) data;
                // The returned consultation gets type 3 before it is handed on, so the reservation
                // screen receives it with that type already set.
                consultation.setCONSULTATION_TYPE(3);
                Intent intent = new Intent(CreateRecordSucessDialog.this, ReservationConsultationActivity.class);
                // Both the id and the whole Consultation are passed.
                intent.putExtra("consultationId", consultation.getConsultationId());
                intent.putExtra("consultation", consultation);
                startActivity(intent);
                // Finishing keeps the dialog from remaining behind the reservation screen.
                finish();
            }
        });
    }
}
