/*
 * Lists the user's bound hospitals. onCreate builds the views and the adapter, then
 * presenter.attachActivity starts the load. The presenter answers through showHospitals or
 * showError. The adapter is built over the hospitals list owned by this activity, and
 * showHospitals refreshes the screen by refilling that same list and notifying the adapter.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.BindHospitalAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class HospitalListActivity extends MVPBaseActivity<HospitalListView, HospitalListPresenter> implements HospitalListView, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backButton;

    private ListView hospitalListView;
    private LinearLayout readCreateRecordLayout;
    private LinearLayout addBindHospitalLayout;
    private LinearLayout createRecordLayout;

    private BindHospitalAdapter hospitalAdapter;

    /**
     * Final because showHospitals refills this list in place rather than replacing it, and this
     * same instance is the one handed to the adapter.
     */
    private final List<NewHospitalBean> hospitals = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);

        initViews();
        // initViews must come first: the presenter's result reaches showHospitals, which needs
        // hospitalAdapter to exist.
        presenter.attachActivity(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_hospital_list_back);

        hospitalListView = (ListView) findViewById(R.id.lv_hospital_list);
        LinearLayout noContextView = (LinearLayout) findViewById(R.id.ll_hospital_list_no_context_view);

        readCreateRecordLayout = (LinearLayout) findViewById(R.id.ll_read_my_create_record);
        addBindHospitalLayout = (LinearLayout) findViewById(R.id.ll_tab_add_bind_hospital);
        createRecordLayout = (LinearLayout) findViewById(R.id.ll_tab_create_record);

        backButton.setOnClickListener(this);

        readCreateRecordLayout.setOnClickListener(this);
        addBindHospitalLayout.setOnClickListener(this);
        createRecordLayout.setOnClickListener(this);

        hospitalListView.setOnItemClickListener(this);
        // The null check creates the adapter only once for this activity instance.
        if (hospitalAdapter == null) {
            hospitalAdapter = new BindHospitalAdapter(this, hospitals, R.layout.item_bind_hospital);
            hospitalListView.setAdapter(hospitalAdapter);
        }
    }

    @Override
    public void showHospitals(List<NewHospitalBean> hospitals) {
        // A null or empty argument leaves the list empty; the adapter is still notified, so it
        // shows no rows.
        this.hospitals.clear();
        if (hospitals != null && hospitals.size() > 0) {
            this.hospitals.addAll(hospitals);
        }
        hospitalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message) {
        // Failures are only logged; the list keeps whatever it last showed.
        LogUtils.logMessage("getHospitalFail ---- " + message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_hospital_list_back) {
            finish();
        }
    }
}
