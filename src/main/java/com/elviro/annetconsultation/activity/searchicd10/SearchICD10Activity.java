/*
 * Diagnosis search screen with three lists, each an ArrayAdapter over its own string list:
 * results, hot searches and history. Typing and pressing search, or tapping a hot or history
 * entry, goes through search(), which rejects blank text, opens a progress dialog and calls the
 * presenter. On success the beans and their display strings are rebuilt side by side and history
 * is fetched again. Tapping a result returns only its code with RESULT_OK. The hot and history
 * sections hide when their list is empty or fails to load.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索 ICD-10 诊断：按名称查，另列热门搜索和最近 8 次搜索；点一条结果以 extra "ICD10"（诊断编码）返回。
 * 入口：ApplyReferralActivity（请求码 200）。
 */
public class SearchICD10Activity extends MVPBaseActivity<SearchICD10Contract.View, SearchICD10Presenter>
        implements SearchICD10Contract.View {

    private EditText searchInput;
    private View hotLayout, historyLayout;
    /**
     * Runs parallel to resultTexts: index i in both lists is the same diagnosis, which
     * onResultClick relies on to map a tapped row back to its bean.
     */
    private final List<ICDBean> results = new ArrayList<>();
    /**
     * Display strings are code, two spaces, then name: code "X1" with name "Foo" is shown as "X1
     * Foo".
     */
    private final List<String> resultTexts = new ArrayList<>();
    private final List<String> hotTexts = new ArrayList<>();
    private final List<String> historyTexts = new ArrayList<>();
    private ArrayAdapter<String> resultAdapter, hotAdapter, historyAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_icd10);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.search_icd10_title));
        ivBack.setOnClickListener(v -> finish());
        searchInput = findViewById(R.id.et_search_icd10);
        hotLayout = findViewById(R.id.ll_hot_search);
        historyLayout = findViewById(R.id.ll_search_history);
        // Typed text is trimmed here; hot and history entries are passed to search exactly as
        // stored.
        findViewById(R.id.tv_search_icd10).setOnClickListener(v -> search(searchInput.getText().toString().trim()));

        ListView resultList = findViewById(R.id.lv_icd10_result);
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, resultTexts);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this::onResultClick);

        ListView hotList = findViewById(R.id.lv_hot_search);
        hotAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, hotTexts);
        hotList.setAdapter(hotAdapter);
        // A tapped hot entry is copied into the box before searching, so the box shows what was
        // searched.
        hotList.setOnItemClickListener((parent, view, position, id) -> searchAgain(hotTexts.get(position)));

        ListView historyList = findViewById(R.id.lv_search_history);
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyTexts);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener((parent, view, position, id) -> searchAgain(historyTexts.get(position)));

        presenter.getHotData();
        // Both side lists load on open; history is also fetched again after each successful
        // search.
        presenter.getHistoryData();
    }

    private void searchAgain(String text) {
        searchInput.setText(text);
        search(text);
    }

    private void search(String text) {
        // Blank text returns before the progress dialog opens, so nothing is left to close.
        if (text.isEmpty()) {
            ToastUtils.show("请输入诊断名称");
            return;
        }
        // The dialog opened here is closed by getICD10Fail.
        CommandTools.showProgressDialog(this);
        presenter.searchICD10(text);
    }

    private void onResultClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Only the code string is returned, not the bean; the caller reads it under "ICD10".
        intent.putExtra("ICD10", results.get(position).getIcdCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void getICD10Success(List<ICDBean> icdList) {
        // Both lists are cleared together to keep their indices aligned.
        results.clear();
        resultTexts.clear();
        for (ICDBean bean : icdList) {
            results.add(bean);
            resultTexts.add(bean.getIcdCode() + "  " + bean.getName());
        }
        resultAdapter.notifyDataSetChanged();
        // History is fetched after every successful search, so its section can change visibility
        // here too.
        presenter.getHistoryData();
    }

    @Override
    public void getICD10Fail(String errInfo) {
        CommandTools.closeProgressDialog();
        // Failure keeps the previous result rows on screen and only shows a toast.
        ToastUtils.show("没有找到相关诊断");
    }

    @Override
    public void getHotDataSuccess(List<String> hotDatas) {
        hotTexts.clear();
        hotTexts.addAll(hotDatas);
        hotAdapter.notifyDataSetChanged();
        // The section is hidden when there are no hot entries and shown otherwise.
        hotLayout.setVisibility(hotTexts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void getHotDataFail(String errInfo) {
        hotLayout.setVisibility(View.GONE);
    }

    @Override
    public void getHistorySuccess(List<String> historyList) {
        historyTexts.clear();
        // A null history counts as empty, which hides the section below.
        if (historyList != null) {
            historyTexts.addAll(historyList);
        }
        historyAdapter.notifyDataSetChanged();
        historyLayout.setVisibility(historyTexts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void getHistoryFail() {
        historyLayout.setVisibility(View.GONE);
    }
}
