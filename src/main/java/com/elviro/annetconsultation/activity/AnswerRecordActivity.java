package com.elviro.annetconsultation.activity;

import android.os.Bundle;

import com.elviro.annetconsultation.bean.MedicalRecordBean;

/**
 * 答复病历：病历页在答复模式（RECORD_MODE 3）下打开同一份病历，由当前医生录入答复。
 * 由病历页的"重新答复"按钮以原页面的参数启动，结果码 222 回到病历页。
 */
public class AnswerRecordActivity extends MedicalRecordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MedicalRecordBean record = (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
        if (record != null) {
            record.setRECORD_MODE(3);
            getIntent().putExtra("medicalRecordBean", record);
        }
        super.onCreate(savedInstanceState);
    }
}
