/*
 * Lists every push received for one patient. The title is the patientName extra, or a default
 * string when that is blank. The rows come from the PushSamePatientBean extra's push list, copied
 * into a fresh list that is handed to PushDetailAdapter.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.PushDetailAdapter;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一位患者收到的全部推送（危急值或医保提醒），由推送列表（PushCirticalValuesActivity）点击患者打开。
 */
public class PushDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_detail);
        initBaseHead();
        ivBaseheadBack.setOnClickListener(this);
        // Both right-side header items are hidden, so the page has no header action.
        ivBaseheadRight.setVisibility(View.INVISIBLE);
        tvBaseheadRightText.setVisibility(View.GONE);
        String patientName = getIntent().getStringExtra("patientName");
        tvBaseheadTitle.setText(CommonUtil.isBlank(patientName) ? CommonUtil.getStringRes(R.string.examine_values) : patientName);

        PushSamePatientBean patient = (PushSamePatientBean) getIntent().getSerializableExtra("samePatientBean");
        List<PushBaseBean> pushes = new ArrayList<>();
        // A missing bean or a null push list leaves the list empty instead of failing.
        if (patient != null && patient.getPushBaseBeanList() != null) {
            pushes.addAll(patient.getPushBaseBeanList());
        }
        ListView listView = findViewById(R.id.lv_push_detail_list);
        listView.setAdapter(new PushDetailAdapter(this, pushes, R.layout.item_push_detail));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; any other ID is ignored.
        if (v.getId() == R.id.iv_basehead_back) {
            finish();
        }
    }
}
