/*
 * Frequency picker with three group tabs and a way into search. selectTab marks exactly one tab,
 * and each tab click asks the presenter for that group. Both result callbacks rewrite the
 * frequencies list the adapter renders. Opening search is left to the presenter, which also
 * receives every activity result. Tapping a row returns that bean with a custom result code and
 * closes the screen.
 */
package com.elviro.annetconsultation.activity.selectadvicefrequency;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchadvicefrequency.FrequencyAdapter;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选频次：按天、按周、其他三组，或去搜索；点一项以 "frequencyBean"（结果码 600）返回。
 */
public class SelectAdviceFrequencyActivity extends MVPBaseActivity<SelectAdviceFrequencyContract.View, SelectAdviceFrequencyPresenter>
        implements SelectAdviceFrequencyContract.View, View.OnClickListener {

    /**
     * This is a custom code, not RESULT_OK; callers must compare against 600.
     */
    private static final int RESULT_DRUG_FREQUENCY = 600;

    /**
     * The adapter holds this instance, so it is only cleared and refilled, never reassigned.
     */
    private final List<FrequencyBean> frequencies = new ArrayList<>();
    private FrequencyAdapter adapter;
    private TextView dayTab, weekTab, otherTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_frequency);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.tv_select_advice_frequency));
        ivBack.setOnClickListener(this);
        dayTab = findViewById(R.id.tv_frequency_day);
        weekTab = findViewById(R.id.tv_frequency_week);
        otherTab = findViewById(R.id.tv_frequency_other);
        dayTab.setOnClickListener(this);
        weekTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
        findViewById(R.id.tv_search_frequency).setOnClickListener(this);
        ListView listView = findViewById(R.id.lv_frequency);
        adapter = new FrequencyAdapter(this, frequencies, R.layout.item_advice_frequency);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onFrequencyClick);
        // The day tab is the default: it is marked and its group is requested on open.
        selectTab(dayTab);
        presenter.searchDayFrequence();
    }

    private void selectTab(TextView tab) {
        // Each flag comes from one comparison, so exactly one tab is selected: selectTab(weekTab)
        // gives day false, week true, other false.
        dayTab.setSelected(tab == dayTab);
        weekTab.setSelected(tab == weekTab);
        otherTab.setSelected(tab == otherTab);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_basehead_back) {
            finish();
        } else if (id == R.id.tv_frequency_day) {
            selectTab(dayTab);
            // The tab is marked before the reply arrives, so the previous group's rows stay
            // visible until the callback replaces them.
            presenter.searchDayFrequence();
        } else if (id == R.id.tv_frequency_week) {
            selectTab(weekTab);
            presenter.searchWeekFrequence();
        } else if (id == R.id.tv_frequency_other) {
            selectTab(otherTab);
            presenter.searchOtherFrequence();
        } else if (id == R.id.tv_search_frequency) {
            // Navigation is left to the presenter; any result comes back through onActivityResult
            // below.
            presenter.goToSearchFrequence();
        }
    }

    private void onFrequencyClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row index maps directly into frequencies from the most recent callback.
        intent.putExtra("frequencyBean", frequencies.get(position));
        setResult(RESULT_DRUG_FREQUENCY, intent);
        finish();
    }

    @Override
    public void searchFrequencySuccess(List<FrequencyBean> frequencyBeans) {
        // A null list clears the rows instead of keeping the previous group.
        frequencies.clear();
        if (frequencyBeans != null) {
            frequencies.addAll(frequencyBeans);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void searchFrequencyFailed(String errInfo) {
        // Failure empties the list so rows from another tab can't be picked under the wrong tab.
        frequencies.clear();
        adapter.notifyDataSetChanged();
        ToastUtils.show("获取频次失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking codes; the presenter decides what to do with
        // each.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
