/*
 * Lists consult news entries supplied by the presenter; tapping one opens its URL, with its title,
 * in the X5 web view activity. The activity owns the list the adapter shows, and the presenter
 * callbacks replace its contents and then notify the adapter.
 */
package com.elviro.annetconsultation.activity.consultlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.ConsultListAdapter;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊资讯：列出随应用附带的consult.json中的条目，点一条打开其网页
 */
public class ConsultListActivity extends MVPBaseActivity<ConsultListContract.View, ConsultListPresenter>
        implements ConsultListContract.View {

    /**
     * Final and changed only in place, since this list object is the one handed to the adapter.
     */
    private final List<ConsultBean> consults = new ArrayList<>();
    private ConsultListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_list);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.consult_list_title));
        ListView listView = findViewById(R.id.lv_consult);
        adapter = new ConsultListAdapter(this, consults, R.layout.item_medical_consult);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ConsultBean bean = consults.get(position);
            X5WebViewActivity.startWithTitle(this, bean.getUrl(), bean.getTitle());
        });
        // Requested only after the adapter exists, because the success callback calls
        // notifyDataSetChanged on it.
        presenter.getConsultList();
    }

    @Override
    public void getConsultListSuccess(List<ConsultBean> datas) {
        consults.clear();
        // A null result leaves an empty list instead of failing.
        if (datas != null) {
            consults.addAll(datas);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getConsultListFailed(String s) {
        // Rows already shown are kept; the failure is reported only by a toast.
        ToastUtils.show(getString(R.string.consult_list_fail));
    }
}
