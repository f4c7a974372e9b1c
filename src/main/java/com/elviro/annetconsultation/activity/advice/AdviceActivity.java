/*
 * Entry page for writing orders: the user picks temporary or long-term, searches for an order
 * item, reopens a past search, or jumps to other orders and the already-added list. The view keeps
 * isTempAdvice and the hospital bean from the intent, and it passes both to the presenter on every
 * search. Switching kind goes through presenter.changeAdvice, and the view's changeAdvice flips
 * the flag and repaints the two tabs. Search history is read from the cache on each onResume into
 * two parallel lists. Results of screens opened from here are handed back to the presenter.
 */
package com.elviro.annetconsultation.activity.advice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.SearchAdviceBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.utils.CacheDataUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 开医嘱首页：选临时/长期医嘱，搜索医嘱项目（含搜索历史），其他医嘱，查看已添加的医嘱。
 * 入口：ConfirmAdviceActivity 的“+”（ConfirmAdvicePresenter.openAdvice），extra "hospitalBean"。
 */
public class AdviceActivity extends MVPBaseActivity<AdviceContract.View, AdvicePresenter>
        implements AdviceContract.View, View.OnClickListener {

    private NewHospitalBean hospitalBean;
    /**
     * Starts as temporary; showAdviceKind must be called after any change so the tabs match it.
     */
    private boolean isTempAdvice = true;

    private EditText searchInput;
    private TextView tempView, longView, addedNumView;
    /**
     * histories and historyTexts are filled together in the same order, so a row position in the
     * history list indexes both.
     */
    private final List<SearchAdviceBean> histories = new ArrayList<>();
    private final List<String> historyTexts = new ArrayList<>();
    private ArrayAdapter<String> historyAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        hospitalBean = (NewHospitalBean) getIntent().getSerializableExtra("hospitalBean");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is re-read on every resume, so searches saved by screens opened from here show
        // up on return.
        loadHistory();
    }

    private void initViews() {
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.advice_title));
        ivBack.setOnClickListener(this);

        searchInput = findViewById(R.id.et_search_advice);
        tempView = findViewById(R.id.tv_temp_advice);
        longView = findViewById(R.id.tv_long_advice);
        addedNumView = findViewById(R.id.tv_added_advice_num);
        tempView.setOnClickListener(this);
        longView.setOnClickListener(this);
        findViewById(R.id.tv_search_advice).setOnClickListener(this);
        findViewById(R.id.tv_others_advice).setOnClickListener(this);
        findViewById(R.id.tv_clear_history).setOnClickListener(this);
        findViewById(R.id.ll_added_advice).setOnClickListener(this);

        ListView historyList = findViewById(R.id.lv_search_history);
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyTexts);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this::onHistoryClick);
        // Paints the initial temporary selection once the tab views exist; calling it before
        // findViewById would dereference null views.
        showAdviceKind();
    }

    /** 搜索历史（SearchAdvicePresenter 存于 "SearchAdviceHistory"），最近的在前 */
    @SuppressWarnings("unchecked")
    private void loadHistory() {
        // Both lists are cleared first so repeated resumes don't append duplicates.
        histories.clear();
        historyTexts.clear();
        Object cache = CacheDataUtil.getCacheData("SearchAdviceHistory");
        // Anything other than a List in the cache, including null, leaves the history empty.
        if (cache instanceof List) {
            List<SearchAdviceBean> list = (List<SearchAdviceBean>) cache;
            // Walks the cached list backwards so the latest entry shows first: cached [a, b, c]
            // becomes rows c, b, a.
            for (int i = list.size() - 1; i >= 0; i--) {
                histories.add(list.get(i));
                historyTexts.add(list.get(i).getSearchStr());
            }
        }
        // The adapter holds historyTexts itself, so only a change notification is needed after
        // refilling it.
        historyAdapter.notifyDataSetChanged();
    }

    private void onHistoryClick(AdapterView<?> parent, View view, int position, long id) {
        SearchAdviceBean bean = histories.get(position);
        // A past search restores its own kind before searching, so re-running a long-term search
        // switches the tabs to long-term.
        isTempAdvice = bean.isTempAdvice();
        showAdviceKind();
        searchInput.setText(bean.getSearchStr());
        presenter.searchAdvice(isTempAdvice, hospitalBean, bean.getSearchStr());
    }

    private void showAdviceKind() {
        tempView.setSelected(isTempAdvice);
        longView.setSelected(!isTempAdvice);
        tempView.setTextColor(getResources().getColor(isTempAdvice ? R.color.common_font_black : R.color.common_font_gray));
        longView.setTextColor(getResources().getColor(isTempAdvice ? R.color.common_font_gray : R.color.common_font_black));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_basehead_back) {
            finish();
        } else if (id == R.id.tv_temp_advice) {
            // Only a tap on the kind that isn't current asks for a switch; tapping the active tab
            // does nothing.
            if (!isTempAdvice) {
                presenter.changeAdvice();
            }
        } else if (id == R.id.tv_long_advice) {
            if (isTempAdvice) {
                presenter.changeAdvice();
            }
        } else if (id == R.id.tv_search_advice) {
            // Input is trimmed, so text of only spaces counts as empty and is refused with a
            // toast.
            String text = searchInput.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtils.show("请输入药品名称");
                return;
            }
            presenter.searchAdvice(isTempAdvice, hospitalBean, text);
        } else if (id == R.id.tv_others_advice) {
            presenter.otherAdvice(hospitalBean);
        } else if (id == R.id.tv_clear_history) {
            presenter.clearSearchHistory();
            // The history is reloaded from the cache at once so the list shows what clearing left.
            loadHistory();
        } else if (id == R.id.ll_added_advice) {
            presenter.showAddedAdvice(hospitalBean);
        }
    }

    @Override
    public void changeAdvice() {
        // Flips rather than sets, which is why onClick only calls for a switch when the tapped
        // kind differs.
        isTempAdvice = !isTempAdvice;
        showAdviceKind();
    }

    @Override
    public void updateAddAdviceNum(int num) {
        UiUtils.setTextSafe(addedNumView, String.valueOf(num));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started here are forwarded so the presenter can react, for instance
        // by updating the added-order count.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
