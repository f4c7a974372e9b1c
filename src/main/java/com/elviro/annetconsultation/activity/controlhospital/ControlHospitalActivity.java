/*
 * Asks the presenter for every data account bound to the cached user id and lists the hospitals it
 * returns. An empty view stands in whenever there are no rows.
 */
package com.elviro.annetconsultation.activity.controlhospital;

import android.os.Bundle;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.BindHospitalAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我绑定的医院数据账号（旧版页面）：打开时向服务器取全部数据账号并列出。
 */
public class ControlHospitalActivity extends MVPBaseActivity<ControlHospitalContract.View, ControlHospitalPresenter>
        implements ControlHospitalContract.View {

    /**
     * Final and changed only in place, since this list object is the one handed to the adapter.
     */
    private final List<NewHospitalBean> hospitals = new ArrayList<>();
    private BindHospitalAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);
        findViewById(R.id.iv_hospital_list_back).setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.lv_hospital_list);
        // With the empty view set, the ListView shows the no-content layout by itself whenever the
        // adapter has zero rows.
        listView.setEmptyView(findViewById(R.id.ll_hospital_list_no_context_view));
        adapter = new BindHospitalAdapter(this, hospitals, R.layout.item_bind_hospital);
        listView.setAdapter(adapter);
        presenter.getAllDataAccount(CacheUser.getUserId());
    }

    @Override
    public void getAllDataAccountSuccess(List<NewHospitalBean> data) {
        hospitals.clear();
        hospitals.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getAllDataAccountFail(String code, String msg) {
        // Failure clears earlier rows so that the empty view appears, then shows the same toast
        // whatever code or message came back.
        hospitals.clear();
        adapter.notifyDataSetChanged();
        ToastUtils.show("暂无绑定的医院");
    }
}
