/*
 * A usage and days picker runs in the presenter and reports back through selectUsage and
 * selectDays. Frequency comes back by result from AdviceFrequencySelectActivity. The usage data is
 * requested as soon as the page is created. The add button passes every field view to the
 * presenter for reading.
 */
package com.elviro.annetconsultation.activity.createconsulationadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.advicefrequencyselect.AdviceFrequencySelectActivity;
import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 填写一条会诊医嘱：名称、每次量、频次（选频次页）、用法（弹出列表）、天数（滚轮），全部填写后返回（结果码4000，extra "adviceBean"）
 */
public class CreateConsulationAdviceActivity extends MVPBaseActivity<CreateConsulationAdviceContract.View,
        CreateConsulationAdvicePresenter> implements CreateConsulationAdviceContract.View, View.OnClickListener {

    /**
     * The frequency picker is started with this code, and its result is accepted only together
     * with FREQUENCY_RESULT_CODE, so the picker must finish with 2000.
     */
    private static final int FREQUENCY_REQUEST_CODE = 1000;
    private static final int FREQUENCY_RESULT_CODE = 2000;

    private LinearLayout rootLayout;
    private EditText nameEdit;
    private EditText dosageEdit;
    /**
     * Holds the picked frequency's code beside the description shown in frequencyText; both views
     * go to addAdvice.
     */
    private TextView frequencyCodeText;
    private TextView frequencyText;
    private TextView usageText;
    private TextView daysText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_consultation_advice);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.create_consultation_advice));
        rootLayout = findViewById(R.id.ll_create_advice_root);
        nameEdit = findViewById(R.id.et_advice_name);
        dosageEdit = findViewById(R.id.et_advice_dosage);
        frequencyCodeText = findViewById(R.id.tv_advice_frequency_code);
        frequencyText = findViewById(R.id.tv_advice_frequency);
        usageText = findViewById(R.id.tv_advice_usage);
        daysText = findViewById(R.id.tv_advice_days);
        frequencyText.setOnClickListener(this);
        usageText.setOnClickListener(this);
        daysText.setOnClickListener(this);
        findViewById(R.id.btn_add_advice).setOnClickListener(this);
        // Requested at creation, before any tap on the usage field.
        presenter.getUsageData();
    }

    @Override
    public void selectUsage(String usage) {
        usageText.setText(usage);
    }

    @Override
    public void selectDays(String days) {
        daysText.setText(days);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button comes from initHead and is matched by view identity, not by id.
        if (v == backButton) {
            finish();
        } else if (id == R.id.tv_advice_frequency) {
            startActivityForResult(new Intent(this, AdviceFrequencySelectActivity.class), FREQUENCY_REQUEST_CODE);
        } else if (id == R.id.tv_advice_usage) {
            // The root layout goes to the presenter together with the usage request.
            presenter.selectUsage(rootLayout);
        } else if (id == R.id.tv_advice_days) {
            presenter.selectDays();
        } else if (id == R.id.btn_add_advice) {
            presenter.addAdvice(nameEdit, dosageEdit, frequencyCodeText, frequencyText, usageText, daysText);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a different result code, or missing data leaves the frequency as
        // it was.
        if (requestCode == FREQUENCY_REQUEST_CODE && resultCode == FREQUENCY_RESULT_CODE && data != null) {
            AdviceFrequencyBean bean = (AdviceFrequencyBean) data.getSerializableExtra("adviceFrequencyBean");
            // Code and description are set together, so both views always come from the same pick.
            if (bean != null) {
                frequencyCodeText.setText(bean.getFrequencyCode());
                frequencyText.setText(bean.getFrequencyDescription());
            }
        }
    }
}
