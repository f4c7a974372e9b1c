/*
 * Shows the expert doctor list: a DoctorUnionAdapter over an ExpertBean list, plus an empty-state
 * hint. The list is created empty and nothing in this class adds to it, so the hint is what the
 * screen shows.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.DoctorUnionAdapter;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

/**
 * 通讯录的“专家医生”：专家医生列表（树中没有拉取专家列表的接口，列表为空时显示提示）
 */
public class DoctorUnionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_union);
        initHeadView();
        titleText.setText(CommonUtil.getStringRes(R.string.doctor_union_title));
        backImage.setOnClickListener(v -> finish());
        ArrayList<ExpertBean> experts = new ArrayList<>();
        ListView list = (ListView) findViewById(R.id.lv_doctor_union);
        list.setAdapter(new DoctorUnionAdapter(this, experts, R.layout.item_doctor_union));
        // The hint's visibility follows whether the list is empty at creation time.
        findViewById(R.id.tv_doctor_union_empty).setVisibility(experts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
