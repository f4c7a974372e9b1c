/*
 * Reuses the hospital-search layout. The activity only inflates it and passes itself to the
 * presenter's initView before initData, leaving binding, searching and the returned result to the
 * presenter.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

/**
 * 搜索互联网医院：输入两个以上汉字按名称搜索，点选一家医院返回（结果码1，extra "hospital"）
 */
public class SearchNetHospitalActivity extends MVPBaseActivity<SearchNetHospitalContract.View, SearchNetHospitalPresenter>
        implements SearchNetHospitalContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);
        presenter.initView(this);
        presenter.initData();
    }
}
