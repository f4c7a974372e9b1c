/*
 * Search screen for advice drugs. The activity keeps only the result list and the temporary/long
 * flag. Every search, selection, kind toggle, back action and activity result goes to the
 * presenter. onCreate reads the hospital and advice kind from the intent before building views,
 * then runs a first search if a non-blank search string was passed. searchDrugSuccess and
 * searchDrugFailed rewrite the drugs list that the adapter renders, and the presenter pushes back
 * the added-advice count and kind toggles through updateAddAdviceNum and changeAdvice.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.AdviceDrugAdapter;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索医嘱药品：按名称查医院的医嘱药品，点一项去开这条医嘱（CreateAdviceActivity），
 * 开好的医嘱记在 presenter 里；返回时把它们交给 AdviceActivity（结果码 1004）。
 * extra："hospitalBean"、"isTempAdvice"、"searchStr"。
 */
public class SearchAdviceActivity extends MVPBaseActivity<SearchAdviceContract.View, SearchAdvicePresenter>
        implements SearchAdviceContract.View, View.OnClickListener {

    private NewHospitalBean hospitalBean;
    private boolean isTempAdvice;
    private EditText searchInput;
    private TextView adviceKindView, addedNumView, emptyView;
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private final List<AdviceDrugBean> drugs = new ArrayList<>();
    private AdviceDrugAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_advice);
        Intent intent = getIntent();
        hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
        // A caller that omits the extra gets true, the temporary kind.
        isTempAdvice = intent.getBooleanExtra("isTempAdvice", true);
        // initViews must run before the first search below, because setText on searchInput and the
        // presenter's later callbacks use the views and adapter it creates.
        initViews();
        String searchStr = intent.getStringExtra("searchStr");
        // A null or whitespace-only extra skips the first search. The box shows the untrimmed text
        // but the trimmed text is sent: " abc " is displayed as passed and searched as "abc".
        if (searchStr != null && !searchStr.trim().isEmpty()) {
            searchInput.setText(searchStr);
            presenter.searchAdviceDrug(searchStr.trim(), isTempAdvice);
        }
    }

    private void initViews() {
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.search_advice_title));
        ivBack.setOnClickListener(this);
        searchInput = findViewById(R.id.et_search_advice);
        adviceKindView = findViewById(R.id.tv_advice_kind);
        addedNumView = findViewById(R.id.tv_added_advice_num);
        emptyView = findViewById(R.id.tv_empty);
        adviceKindView.setOnClickListener(this);
        findViewById(R.id.tv_search_advice).setOnClickListener(this);
        findViewById(R.id.ll_added_advice).setOnClickListener(this);
        ListView listView = findViewById(R.id.lv_advice_drug);
        adapter = new AdviceDrugAdapter(this, drugs, R.layout.item_advice_drug);
        listView.setAdapter(adapter);
        // The list shows this view on its own whenever drugs is empty, including after a failed
        // search.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this::onDrugClick);
        // The label starts from the intent value; changeAdvice calls this again after each toggle.
        showAdviceKind();
    }

    private void showAdviceKind() {
        UiUtils.setTextSafe(adviceKindView, getString(isTempAdvice ? R.string.temp_advice : R.string.long_advice));
    }

    private void onDrugClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes drugs directly, and the current kind is passed too, so a toggle made
        // after searching changes what the selection is sent with.
        presenter.selectDrug(drugs.get(position), hospitalBean, isTempAdvice);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_basehead_back) {
            // Back goes through the presenter, the same as onBackPressed, so the presenter decides
            // how the screen closes.
            presenter.finish();
        } else if (id == R.id.tv_advice_kind) {
            presenter.changeAdvice();
        } else if (id == R.id.tv_search_advice) {
            String text = searchInput.getText().toString().trim();
            // Blank input shows a toast and sends no request; the current list stays as it is.
            if (text.isEmpty()) {
                ToastUtils.show("请输入药品名称");
                return;
            }
            // The current kind is used, which may differ from the kind of the last search because
            // toggling does not refresh the list.
            presenter.searchAdviceDrug(text, isTempAdvice);
        } else if (id == R.id.ll_added_advice) {
            presenter.showAddedAdvice(hospitalBean);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only if the presenter finishes it.
        presenter.finish();
    }

    @Override
    public void searchDrugSuccess(List<AdviceDrugBean> list) {
        // Clearing first means a null list leaves an empty result instead of stale rows.
        drugs.clear();
        if (list != null) {
            drugs.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void searchDrugFailed(String strMessage) {
        // Failure also empties the list, so rows from an earlier search can't be tapped
        // afterwards.
        drugs.clear();
        adapter.notifyDataSetChanged();
        ToastUtils.show("查询药品失败");
    }

    @Override
    public void updateAddAdviceNum(int num) {
        UiUtils.setTextSafe(addedNumView, String.valueOf(num));
    }

    @Override
    public void changeAdvice() {
        // Only the flag and label change; shown results stay until the next search.
        isTempAdvice = !isTempAdvice;
        showAdviceKind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without filtering; the presenter owns any request-code and
        // result-code checks.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
