/*
 * Picker for advice usages. onCreate at once asks the presenter for usages with an empty query,
 * and the search button later sends the trimmed input. Both result callbacks replace the usages
 * list behind the adapter. Tapping a row returns that bean with a custom result code and closes
 * the screen.
 */
package com.elviro.annetconsultation.activity.searchadviceusage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用法：打开时列出全部用法，可按名称查；点一项以 "adviceUsageBean"（结果码 400）返回。
 */
public class SearchAdviceUsageActivity extends MVPBaseActivity<SearchAdviceUsageContract.View, SearchAdviceUsagePresenter>
        implements SearchAdviceUsageContract.View {

    /**
     * This is a custom code, not RESULT_OK; the caller must compare against 400.
     */
    private static final int RESULT_DRUG_USAGE = 400;

    private final List<AdviceUsageBean> usages = new ArrayList<>();
    private AdviceUsageAdapter adapter;
    private EditText searchInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_advice_usage);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.search_usage_title));
        ivBack.setOnClickListener(v -> finish());
        searchInput = findViewById(R.id.et_search_usage);
        findViewById(R.id.tv_search_usage).setOnClickListener(this::onSearchClick);
        ListView listView = findViewById(R.id.lv_advice_usage);
        adapter = new AdviceUsageAdapter(this, usages, R.layout.item_advice_usage);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onUsageClick);
        // The first load uses an empty query, before the user has typed anything.
        presenter.searchAdviceUsages("");
    }

    private void onSearchClick(View view) {
        // Unlike the frequency search there is no blank check, so an empty box sends "", the same
        // query as the first load.
        presenter.searchAdviceUsages(searchInput.getText().toString().trim());
    }

    private void onUsageClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row index maps straight into usages, which only the callbacks below change.
        intent.putExtra("adviceUsageBean", usages.get(position));
        setResult(RESULT_DRUG_USAGE, intent);
        finish();
    }

    @Override
    public void searchUsageSuccess(List<AdviceUsageBean> adviceUsages) {
        // A null list leaves the screen empty instead of keeping old rows.
        usages.clear();
        if (adviceUsages != null) {
            usages.addAll(adviceUsages);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void searchUsageFailed(String errInfo) {
        // On failure the list is emptied as well as a toast shown, so no stale usage can be
        // returned.
        usages.clear();
        adapter.notifyDataSetChanged();
        ToastUtils.show("没有找到该用法");
    }
}
