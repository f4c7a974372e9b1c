/*
 * Thin shell that inflates the hospital-search layout and leaves all wiring and loading to the
 * presenter, calling initView with this activity before initData.
 */
package com.elviro.annetconsultation.activity.searchhospital;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

/**
 * 搜索医院：输入两个字以上按名称搜索，点选一家医院返回（结果码200，extra "hospital"）
 */
public class SearchHospitalActivity extends MVPBaseActivity<SearchHospitalContract.View, SearchHospitalPresenter>
        implements SearchHospitalContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);
        presenter.initView(this);
        presenter.initData();
    }
}
