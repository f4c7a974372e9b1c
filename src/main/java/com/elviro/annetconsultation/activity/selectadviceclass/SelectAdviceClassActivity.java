/*
 * Picker for advice item classes. onCreate asks the presenter for the classes of the kind given by
 * the "isTempAdvice" extra. The success callback refills the list behind the adapter, and tapping
 * a row returns that bean with a custom result code and closes the screen.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选医嘱项目类别（大类）：点一项以 "adviceClassBean"（结果码 200）返回。extra："isTempAdvice"。
 */
public class SelectAdviceClassActivity extends MVPBaseActivity<SelectAdviceClassContract.View, SelectAdviceClassPresenter>
        implements SelectAdviceClassContract.View {

    /**
     * This is a custom code, not RESULT_OK, so the caller must compare against 200.
     */
    private static final int RESULT_ADVICE_CLASS = 200;

    private final List<AdviceClassBean> classes = new ArrayList<>();
    private AdviceClassAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_class);
        initBaseHead();
        UiUtils.setTextSafe(tvTitle, getString(R.string.select_advice_class_title));
        ivBack.setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.lv_advice_class);
        adapter = new AdviceClassAdapter(this, classes, R.layout.item_advice_type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onClassClick);
        // A missing extra loads the classes for true, the temporary kind.
        presenter.getAdviceClass(getIntent().getBooleanExtra("isTempAdvice", true));
    }

    private void onClassClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row index maps directly into classes, which changes only in the success callback.
        intent.putExtra("adviceClassBean", classes.get(position));
        setResult(RESULT_ADVICE_CLASS, intent);
        finish();
    }

    @Override
    public void getAdviceClassSuccess(List<AdviceClassBean> adviceClassBeans) {
        // A null list clears the screen instead of keeping old rows.
        classes.clear();
        if (adviceClassBeans != null) {
            classes.addAll(adviceClassBeans);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getAdviceClassFailed(String errInfo) {
        // Unlike the search screens, failure keeps whatever list is already shown and only shows a
        // toast.
        ToastUtils.show("获取项目类别失败");
    }
}
