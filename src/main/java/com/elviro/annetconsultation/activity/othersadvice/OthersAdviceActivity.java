/*
 * Form for a non-drug order. A tap on the kind toggles between temporary and long-term. Taps on
 * class, item, frequency and start time ask the presenter, which reports each choice back through
 * the show and selectStartTime callbacks; these store the choice and show its name. Save checks
 * the required picks, builds an AdviceModelBean and hands it, with the hospitalBean extra, to the
 * presenter.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 其他（非药品）医嘱：选临时/长期、项目类别（大类）、项目（小类）、频次和开始时间，保存后去确认医嘱。
 * extra："hospitalBean"。
 */
public class OthersAdviceActivity extends MVPBaseActivity<OthersAdviceContract.View, OthersAdvicePresenter>
        implements OthersAdviceContract.View, View.OnClickListener {

    private NewHospitalBean hospitalBean;
    /**
     * Starts as temporary. The flag goes into each presenter lookup and into orderFlag on save.
     */
    private boolean isTempAdvice = true;
    private TextView adviceKindView, adviceClassView, adviceItemView, frequencyView, startTimeView;
    /**
     * These stay null until picked; a callback with null clears the choice and empties its text.
     */
    private AdviceClassBean adviceClass;
    private AdviceTypeBean adviceItem;
    private FrequencyBean frequency;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_advice);
        // May be null if the extra is missing; it is passed on unchanged at save.
        hospitalBean = (NewHospitalBean) getIntent().getSerializableExtra("hospitalBean");
        initViews();
    }

    private void initViews() {
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.others_advice_title));
        ivBack.setOnClickListener(this);
        adviceKindView = findViewById(R.id.tv_advice_kind);
        adviceClassView = findViewById(R.id.tv_advice_class);
        adviceItemView = findViewById(R.id.tv_advice_item);
        frequencyView = findViewById(R.id.tv_advice_frequency);
        startTimeView = findViewById(R.id.tv_advice_start_time);
        adviceKindView.setOnClickListener(this);
        findViewById(R.id.ll_advice_class).setOnClickListener(this);
        findViewById(R.id.ll_advice_item).setOnClickListener(this);
        findViewById(R.id.ll_advice_frequency).setOnClickListener(this);
        findViewById(R.id.ll_advice_start_time).setOnClickListener(this);
        findViewById(R.id.tv_save_advice).setOnClickListener(this);
        showAdviceKind();
    }

    private void showAdviceKind() {
        UiUtils.setTextSafe(adviceKindView, getString(isTempAdvice ? R.string.temp_advice : R.string.long_advice));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_basehead_back) {
            finish();
        } else if (id == R.id.tv_advice_kind) {
            // Toggling only changes later lookups; a class or item already picked for the other
            // kind stays selected.
            isTempAdvice = !isTempAdvice;
            showAdviceKind();
        } else if (id == R.id.ll_advice_class) {
            presenter.selectAdviceType(isTempAdvice);
        } else if (id == R.id.ll_advice_item) {
            presenter.getAdviceType(isTempAdvice);
        } else if (id == R.id.ll_advice_frequency) {
            presenter.selectAdviceFrequency();
        } else if (id == R.id.ll_advice_start_time) {
            presenter.selectAdviceStartTime();
        } else if (id == R.id.tv_save_advice) {
            saveAdvice();
        }
    }

    private void saveAdvice() {
        // Class and item are required; frequency and start time are optional.
        if (adviceClass == null) {
            ToastUtils.show("请选择项目类别");
            return;
        }
        if (adviceItem == null) {
            ToastUtils.show("请选择项目");
            return;
        }
        AdviceModelBean bean = new AdviceModelBean();
        // Temporary orders are flagged "2" and long-term ones "1".
        bean.setOrderFlag(isTempAdvice ? "2" : "1");
        bean.setDrugName(adviceItem.getOrderName());
        // If no frequency was picked, an empty code is sent rather than null.
        bean.setOrderFrequence(frequency == null ? "" : frequency.getFreqCode());
        // The start time is read back from the view, so whatever text it shows is sent, even if no
        // time was picked.
        bean.setStartTime(startTimeView.getText().toString());
        presenter.saveAdvice(bean, hospitalBean);
    }

    @Override
    public void showAdviceType(AdviceClassBean adviceClassBean) {
        adviceClass = adviceClassBean;
        UiUtils.setTextSafe(adviceClassView, adviceClassBean == null ? "" : adviceClassBean.getOrderName());
    }

    @Override
    public void showOtherAdviceType(AdviceTypeBean adviceTypeBean) {
        adviceItem = adviceTypeBean;
        UiUtils.setTextSafe(adviceItemView, adviceTypeBean == null ? "" : adviceTypeBean.getOrderName());
    }

    @Override
    public void showFrequency(FrequencyBean frequencyBean) {
        frequency = frequencyBean;
        UiUtils.setTextSafe(frequencyView, frequencyBean == null ? "" : frequencyBean.getFreqName());
    }

    @Override
    public void selectStartTime(String time) {
        UiUtils.setTextSafe(startTimeView, time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens this activity started go unchanged to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
