/*
 * Shows a consultation invitation and lets the user enter its group chat or put it off. The
 * Consultation comes from extras, and the screen closes at once if it is missing. The screen fills
 * in description, patient, organisation and appointment time. Entering starts ChatActivity with
 * the consultation's session id and sessionType, then finishes so Back does not return here.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

/**
 * 会诊（或转诊）邀请：收到邀请推送时打开，显示邀请内容与会诊概要；“进入会诊”打开会诊群聊天（extras 原样交给
 * ChatActivity：会诊群ID与 sessionType），“稍后处理”关闭。extras：consultation（Consultation）、sessionType、descMsg。
 */
public class ConsultationInvitationActivity extends BaseActivity {

    /**
     * Non-null once onCreate has passed its check; onEnterClick relies on that.
     */
    private Consultation consultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_invitation);
        initHeadView();
        titleText.setText(R.string.consultation_invitation_title);
        backButton.setOnClickListener(v -> finish());
        rightView.setVisibility(View.INVISIBLE);

        consultation = (Consultation) getIntent().getSerializableExtra("consultation");
        String descMsg = getIntent().getStringExtra("descMsg");
        if (consultation == null) {
            // Returning right after finish keeps the views below from being filled for a missing
            // consultation.
            finish();
            return;
        }
        TextView descText = (TextView) findViewById(R.id.tv_invitation_desc);
        TextView patientText = (TextView) findViewById(R.id.tv_invitation_patient);
        TextView orgText = (TextView) findViewById(R.id.tv_invitation_org);
        TextView timeText = (TextView) findViewById(R.id.tv_invitation_time);
        // A blank descMsg falls back to the consultation title.
        descText.setText(CommonUtil.isBlank(descMsg) ? consultation.getTitle() : descMsg);
        patientText.setText(consultation.getPatientName());
        orgText.setText(consultation.getOrgName());
        timeText.setText(consultation.getAppointmentTime());
        findViewById(R.id.tv_invitation_enter).setOnClickListener(this::onEnterClick);
        findViewById(R.id.tv_invitation_later).setOnClickListener(v -> finish());
    }

    private void onEnterClick(View v) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("sessionId", consultation.getSessionId());
        // Defaults to 2, the consultation-group session type, when no sessionType extra was
        // passed.
        intent.putExtra("sessionType", getIntent().getIntExtra("sessionType", 2));
        startActivity(intent);
        finish();
    }
}
