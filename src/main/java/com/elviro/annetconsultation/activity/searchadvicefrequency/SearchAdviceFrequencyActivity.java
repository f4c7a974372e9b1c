/*
 * Search screen for advice frequencies that returns the chosen one to its caller. The search
 * button trims the input and sends it to the presenter. The success or failure callback rewrites
 * the frequencies list the adapter renders, and tapping a row packs that bean into the result
 * intent and closes the screen.
 */
package com.elviro.annetconsultation.activity.searchadvicefrequency;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索频次：按代码或名称查，点一项以 "frequencyBean"（结果码 200）返回选频次页。
 */
public class SearchAdviceFrequencyActivity extends MVPBaseActivity<SearchAdviceFrequencyContract.View, SearchAdviceFrequencyPresenter>
        implements SearchAdviceFrequencyContract.View {

    /**
     * This is a custom code, not RESULT_OK, so the caller must compare against 200 to see the
     * choice.
     */
    private static final int RESULT_SEARCH_FREQUENCY = 200;

    private final List<FrequencyBean> frequencies = new ArrayList<>();
    private FrequencyAdapter adapter;
    private EditText searchInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_advice_frequency);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.search_frequency_title));
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // data.
        ivBack.setOnClickListener(v -> finish());
        searchInput = findViewById(R.id.et_search_frequency);
        findViewById(R.id.tv_search_frequency).setOnClickListener(this::onSearchClick);
        ListView listView = findViewById(R.id.lv_frequency);
        adapter = new FrequencyAdapter(this, frequencies, R.layout.item_advice_frequency);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onFrequencyClick);
    }

    private void onSearchClick(View view) {
        String text = searchInput.getText().toString().trim();
        // Whitespace-only input is rejected here with a toast and no request is made.
        if (text.isEmpty()) {
            ToastUtils.show("请输入频次");
            return;
        }
        presenter.searchOrderFrequence(text);
    }

    private void onFrequencyClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The caller reads the bean back under this same key; the row index maps directly into
        // frequencies.
        intent.putExtra("frequencyBean", frequencies.get(position));
        setResult(RESULT_SEARCH_FREQUENCY, intent);
        finish();
    }

    @Override
    public void searchFrequencySuccess(List<FrequencyBean> list) {
        // Clearing before adding means a null list shows an empty result.
        frequencies.clear();
        if (list != null) {
            frequencies.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void searchFrequencyFailed(String errMessage) {
        // Failure empties the list too, so an old result can't be picked after a failed search.
        frequencies.clear();
        adapter.notifyDataSetChanged();
        ToastUtils.show("没有找到该频次");
    }
}
