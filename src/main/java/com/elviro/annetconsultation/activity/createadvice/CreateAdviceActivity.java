/*
 * The drug, hospital and temporary/long flag come from the launching intent. Each row click asks
 * the presenter to run a picker, and the presenter reports the picks back through the show/select
 * callbacks. Those callbacks keep frequency, usage and drug store in fields and update the labels.
 * saveAdvice checks that frequency and usage were picked, builds an AdviceModelBean from the
 * fields and inputs, and passes it with the hospital to the presenter. Activity results are
 * forwarded to the presenter.
 */
package com.elviro.annetconsultation.activity.createadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 开一条药品医嘱：医嘱类型、频次、用法、药房、开始时间、每次剂量、总量、皮试和备注，
 * 保存后以 "adviceModelBean"（结果码 1002）交回 SearchAdviceActivity。
 * extra："adviceDrugBean"、"hospitalBean"、"isTempAdvice"。
 */
public class CreateAdviceActivity extends MVPBaseActivity<CreateAdviceContract.View, CreateAdvicePresenter>
        implements CreateAdviceContract.View, View.OnClickListener {

    /**
     * Null when the extra is missing; the drug header then stays blank and the saved drug name is
     * an empty string.
     */
    private AdviceDrugBean drugBean;
    private NewHospitalBean hospitalBean;
    private boolean isTempAdvice;

    private TextView adviceTypeView, frequencyView, usageView, drugRoomView, startTimeView, remarkView;
    private EditText onceDosageInput, totalDoseInput, remarkInput;
    private CheckBox skinTestCheck;
    private LinearLayout remarkLayout;

    /**
     * Picked values, null until the presenter reports a choice; frequency and usage are required
     * to save, the drug store is not.
     */
    private FrequencyBean frequency;
    private AdviceUsageBean usage;
    private DrugStoreBean drugStore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_advice);
        Intent intent = getIntent();
        drugBean = (AdviceDrugBean) intent.getSerializableExtra("adviceDrugBean");
        hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
        // A missing extra defaults to a temporary order.
        isTempAdvice = intent.getBooleanExtra("isTempAdvice", true);
        initViews();
    }

    private void initViews() {
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.create_advice_title));
        ivBack.setOnClickListener(this);

        TextView drugNameView = findViewById(R.id.tv_drug_name);
        TextView drugSpecView = findViewById(R.id.tv_drug_specs);
        if (drugBean != null) {
            UiUtils.setTextSafe(drugNameView, drugBean.getDrugName());
            UiUtils.setTextSafe(drugSpecView, drugBean.getSpecs() + "  " + drugBean.getPrice() + "元");
        }
        adviceTypeView = findViewById(R.id.tv_advice_type_value);
        UiUtils.setTextSafe(adviceTypeView, getString(isTempAdvice ? R.string.temp_advice : R.string.long_advice));
        frequencyView = findViewById(R.id.tv_advice_frequency);
        usageView = findViewById(R.id.tv_advice_usage);
        drugRoomView = findViewById(R.id.tv_advice_drug_room);
        startTimeView = findViewById(R.id.tv_advice_start_time);
        onceDosageInput = findViewById(R.id.et_once_dosage);
        totalDoseInput = findViewById(R.id.et_total_dose);
        skinTestCheck = findViewById(R.id.cb_skin_test);
        remarkLayout = findViewById(R.id.ll_advice_remark);
        remarkInput = findViewById(R.id.et_advice_remark);
        remarkView = findViewById(R.id.tv_advice_remark);

        findViewById(R.id.ll_advice_type).setOnClickListener(this);
        findViewById(R.id.ll_advice_frequency).setOnClickListener(this);
        findViewById(R.id.ll_advice_usage).setOnClickListener(this);
        findViewById(R.id.ll_advice_drug_unit).setOnClickListener(this);
        findViewById(R.id.ll_advice_drug_room).setOnClickListener(this);
        findViewById(R.id.ll_advice_start_time).setOnClickListener(this);
        findViewById(R.id.ll_add_remark).setOnClickListener(this);
        findViewById(R.id.tv_save_remark).setOnClickListener(this);
        findViewById(R.id.tv_save_advice).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow comes from initBaseHead and is matched here by its id.
        if (id == R.id.iv_basehead_back) {
            finish();
        } else if (id == R.id.ll_advice_type) {
            // The current flag is passed so the presenter knows which order type is selected.
            presenter.selectAdviceType(isTempAdvice);
        } else if (id == R.id.ll_advice_frequency) {
            presenter.selectAdviceFrequency();
        } else if (id == R.id.ll_advice_usage) {
            presenter.selectAdviceUsage();
        } else if (id == R.id.ll_advice_drug_unit) {
            presenter.selectAdviceDrugUnit();
        } else if (id == R.id.ll_advice_drug_room) {
            presenter.selectAdviceDrugRoom(drugBean);
        } else if (id == R.id.ll_advice_start_time) {
            presenter.selectAdviceStartTime();
        } else if (id == R.id.ll_add_remark) {
            // The presenter is handed the remark views themselves, so showing, saving and hiding
            // the remark are done there.
            presenter.showAdviceRemark(remarkLayout);
        } else if (id == R.id.tv_save_remark) {
            presenter.saveAdviceRemark(remarkView, remarkInput, remarkLayout);
        } else if (id == R.id.tv_save_advice) {
            saveAdvice();
        }
    }

    private void saveAdvice() {
        // Frequency is checked before usage, so when both are missing only the frequency toast
        // appears.
        if (frequency == null) {
            ToastUtils.show("频次不能为空！");
            return;
        }
        if (usage == null) {
            ToastUtils.show("用法不能为空！");
            return;
        }
        AdviceModelBean bean = new AdviceModelBean();
        // The order flag is "2" for a temporary order and "1" for a long-term one, taken from the
        // intent flag rather than from the type label.
        bean.setOrderFlag(isTempAdvice ? "2" : "1");
        bean.setDrugName(drugBean == null ? "" : drugBean.getDrugName());
        // Dosage texts are trimmed but not checked further, so they may be saved as empty strings.
        bean.setOnceDosage(onceDosageInput.getText().toString().trim());
        bean.setUsage(usage.getUsageName());
        // The frequency is saved by its code, while its label shows the frequency name.
        bean.setOrderFrequence(frequency.getFreqCode());
        bean.setTotalDose(totalDoseInput.getText().toString().trim());
        bean.setDrugDept(drugStore == null ? "" : drugStore.getDrugDeptName());
        // The start time is read back from its label, so it is whatever selectStartTime last set,
        // or the layout's initial text if nothing was picked.
        bean.setStartTime(startTimeView.getText().toString());
        // Skin test is the fixed text when checked, otherwise an empty string.
        bean.setSkinTest(skinTestCheck.isChecked() ? "皮试" : "");
        presenter.saveAdvice(bean, hospitalBean);
    }

    @Override
    public void showDrugRoom(DrugStoreBean drugStoreBean) {
        // A null pick clears both the field and its label; the usage and frequency callbacks below
        // do the same.
        drugStore = drugStoreBean;
        UiUtils.setTextSafe(drugRoomView, drugStoreBean == null ? "" : drugStoreBean.getDrugDeptName());
    }

    @Override
    public void showDrugUsage(AdviceUsageBean adviceUsageBean) {
        usage = adviceUsageBean;
        UiUtils.setTextSafe(usageView, adviceUsageBean == null ? "" : adviceUsageBean.getUsageName());
    }

    @Override
    public void showDrugFrequency(FrequencyBean frequencyBean) {
        frequency = frequencyBean;
        UiUtils.setTextSafe(frequencyView, frequencyBean == null ? "" : frequencyBean.getFreqName());
    }

    @Override
    public void showAdviceType(AdviceTypeBean adviceTypeBean) {
        // Only the label changes; isTempAdvice, and so the saved order flag, keeps the value from
        // the intent.
        if (adviceTypeBean != null) {
            UiUtils.setTextSafe(adviceTypeView, adviceTypeBean.getOrderName());
        }
    }

    @Override
    public void selectStartTime(String select) {
        UiUtils.setTextSafe(startTimeView, select);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, leaving the presenter to match the
        // codes it expects.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
