/*
 * Shows the advice types the presenter fetches and hands the tapped one back to the caller.
 * onCreate binds the adapter to the shared types list before it asks the presenter for data, so
 * getAdviceTypeSuccess only has to refill that list and notify the adapter. A tap reads the same
 * list by position, puts that bean into the result intent and finishes.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选医嘱类型（小类）：点一项以 "adviceTypeBean"（结果码 800）返回。extra："isTempAdvice"。
 */
public class SelectAdviceTypeActivity extends MVPBaseActivity<SelectAdviceTypeContract.View, SelectAdviceTypePresenter>
        implements SelectAdviceTypeContract.View {

    /**
     * The chosen bean comes back under this result code instead of RESULT_OK, so the caller must
     * check for 800 to read it.
     */
    private static final int RESULT_ADVICE_TYPE = 800;

    private final List<AdviceTypeBean> types = new ArrayList<>();
    private AdviceTypeAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_type);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.select_advice_type_title));
        ivBack.setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.lv_advice_type);
        adapter = new AdviceTypeAdapter(this, types, R.layout.item_advice_type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onTypeClick);
        // The flag defaults to true when the caller passes no isTempAdvice extra.
        presenter.getAdviceType(getIntent().getBooleanExtra("isTempAdvice", true));
    }

    private void onTypeClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("adviceTypeBean", types.get(position));
        setResult(RESULT_ADVICE_TYPE, intent);
        finish();
    }

    @Override
    public void getAdviceTypeSuccess(List<AdviceTypeBean> adviceTypeBeans) {
        // Clearing first means a second response replaces the list instead of adding to it. A null
        // response leaves the list empty.
        types.clear();
        if (adviceTypeBeans != null) {
            types.addAll(adviceTypeBeans);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getAdviceTypeFailed(String msg) {
        // The presenter's message is not shown; the user always sees this fixed text.
        ToastUtils.show("获取医嘱类型失败");
    }
}
