/*
 * Screen that lets a user pick one advice frequency from a list and returns it to the caller.
 * onCreate builds the list view and its adapter first, then asks the presenter to load
 * frequencies. The presenter answers through showFrequencies or showDefaultFrequencies, which both
 * rewrite the shared frequencies list in place and refresh the adapter. Tapping a row ends the
 * screen with the chosen bean as its result.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.AdviceFrequencyAdapter;
import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class AdviceFrequencySelectActivity extends MVPBaseActivity<AdviceFrequencyView, AdviceFrequencyPresenter>
        implements AdviceFrequencyView, AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private AdviceFrequencyAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned, or the list view would stop seeing changes.
     */
    private final List<AdviceFrequencyBean> frequencies = new ArrayList<>();

    private void initViews() {
        initBaseHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        ivBack.setImageResource(R.drawable.annet_nav_back_black);
        headRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvTitle, CommonUtil.getStringRes(R.string.tv_select_advice_frequency));
        tvTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivBack.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_advice_frequency_select);
        // The adapter must exist before onCreate calls loadFrequencies, because both show methods
        // call notifyDataSetChanged on it.
        if (adapter == null) {
            adapter = new AdviceFrequencyAdapter(this, frequencies, R.layout.item_advice_frequency);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void showDefaultFrequencies() {
        // Fallback used when the server lookup fails: it replaces whatever is shown with nine
        // fixed code and description pairs, kept in this order.
        frequencies.clear();
        AdviceFrequencyBean abid = new AdviceFrequencyBean("Q6H", "间隔6小时");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("Q8H", "间隔8小时");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("TID", "日三次");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("Q12H", "间隔12小时");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("QW", "每周一次");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("QOD", "隔天一次");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("BIW", "每周两次");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("QD", "每天一次");
        frequencies.add(abid);
        abid = new AdviceFrequencyBean("QDAC", "每日餐前一次");
        frequencies.add(abid);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFrequencies(List<AdviceFrequencyBean> list) {
        frequencies.clear();
        // A null or empty list leaves the screen empty; it does not switch to the defaults.
        if (list != null && list.size() > 0) {
            frequencies.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_basehead_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_frequency_select);
        initViews();
        presenter.loadFrequencies();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check ignores a position past the end of the list, e.g. position 3 when only
        // three items (0 to 2) exist.
        if (frequencies != null && frequencies.size() > position) {
            AdviceFrequencyBean bean = frequencies.get(position);
            Intent intent = new Intent();
            intent.putExtra("adviceFrequencyBean", bean);
            // The caller reads the bean from the "adviceFrequencyBean" extra when the result code
            // is 2000.
            setResult(2000, intent);
            finish();
        }
    }
}
