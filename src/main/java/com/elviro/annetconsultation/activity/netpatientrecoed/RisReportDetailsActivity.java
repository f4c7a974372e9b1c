/*
 * Shows a report as two tabs, a report page and an imaging page. start() packs reportId, reportNo
 * and patientId into the Intent. onCreate reads them and, when reportId is empty, shows a toast
 * and stops before building the tabs. The report tab receives reportId and patientId, and the
 * imaging tab receives reportNo as its study id.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.checkinterpretation.MedicalImagingFragment;
import com.elviro.annetconsultation.activity.main.NoScrollViewPager;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ris报告详情
 */
public class RisReportDetailsActivity extends BaseActivity {

    /**
     * These are parallel lists: the title at index i labels the fragment at index i, so each added
     * tab needs one entry in both lists, in the same order.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private String patientId;

    private String reportId;
    private String reportNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ris_report_details);
        if (getIntent() != null) {
            reportId = getIntent().getStringExtra("reportId");
            reportNo = getIntent().getStringExtra("reportNo");
            patientId = getIntent().getStringExtra("patientId");
        }
        // A null or empty reportId shows "数据异常" and returns, leaving the layout without tabs. The
        // activity is not finished here.
        if(TextUtils.isEmpty(reportId)){
            ToastUtils.showToast("数据异常");
            return;
        }
        initViews();
    }

    private void initViews() {

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);

        tabTitles.add("报告");
        RisReportDetailsFragment fragment = new RisReportDetailsFragment();
        fragment.setReportIds(reportId,patientId);
        fragments.add(fragment);

        tabTitles.add("影像");
        MedicalImagingFragment imagingFragment = new MedicalImagingFragment();
        imagingFragment.setStudyId(reportNo);
        fragments.add(imagingFragment);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));

    }

    private void onBackClick(View view) {
        finish();
    }


    /**
     * Builds the Intent with the three extras that onCreate reads and starts this activity from
     * the given context.
     */
    public static void start(Context context, String reportId, String reportNo, String patientId) {
        Intent intent = new Intent(context, RisReportDetailsActivity.class);
        intent.putExtra("reportId", reportId);
        intent.putExtra("reportNo", reportNo);
        intent.putExtra("patientId", patientId);
        context.startActivity(intent);
    }
}
