/*
 * Keeps an editable list of consultation orders. The list is seeded from the "confirmAdvices"
 * extra. The "+" button opens the create screen for one order, and a returned order is appended. A
 * long press deletes a row. The confirm button hands the whole list to the presenter. refresh must
 * follow each change so the list and the empty placeholder stay in step.
 */
package com.elviro.annetconsultation.activity.consultationadvice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.createconsulationadvice.CreateConsulationAdviceActivity;
import com.elviro.annetconsultation.adapter.AdviceAdapter;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊医嘱清单：“+”写一条医嘱加入清单，长按删去一条，“确认”把清单返回（结果码600，extra "confirmAdvices"）
 */
public class ConsultationAdviceActivity extends MVPBaseActivity<ConsultationAdviceContract.View,
        ConsultationAdvicePresenter> implements ConsultationAdviceContract.View, View.OnClickListener {

    /**
     * The create screen's answer is accepted only when it comes back with this request code and
     * ADVICE_RESULT_CODE.
     */
    private static final int ADVICE_REQUEST_CODE = 3000;
    private static final int ADVICE_RESULT_CODE = 4000;

    private final ArrayList<AdviceBean> advices = new ArrayList<>();
    private AdviceAdapter adapter;
    private View emptyView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_advice);
        // Orders already chosen come in through the intent; a missing extra starts an empty list.
        List<AdviceBean> given = (List<AdviceBean>) getIntent().getSerializableExtra("confirmAdvices");
        if (given != null) {
            advices.addAll(given);
        }
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.annet_chat_add);
        rightButton.setOnClickListener(this);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.consultation_advice));
        emptyView = findViewById(R.id.ll_no_context);
        ListView listView = findViewById(R.id.lv_consultation_advice);
        adapter = new AdviceAdapter(this, advices, R.layout.item_consultation_advice);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // The long-press position indexes advices directly, because the adapter is built on
            // this same list.
            advices.remove(position);
            refresh();
            return true;
        });
        findViewById(R.id.btn_confirm_advice).setOnClickListener(this);
        // Runs once at start so the placeholder matches the seeded list.
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(advices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rightButton) {
            startActivityForResult(new Intent(this, CreateConsulationAdviceActivity.class), ADVICE_REQUEST_CODE);
        } else if (v.getId() == R.id.btn_confirm_advice) {
            presenter.confirmAdvice(advices);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or with another code such as a cancel, adds nothing.
        if (requestCode == ADVICE_REQUEST_CODE && resultCode == ADVICE_RESULT_CODE && data != null) {
            AdviceBean advice = (AdviceBean) data.getSerializableExtra("adviceBean");
            if (advice != null) {
                advices.add(advice);
                refresh();
            }
        }
    }
}
