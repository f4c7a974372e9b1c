/*
 * Searchable, paged doctor list that returns the tapped doctor to the caller. Typing, the
 * department dialog and the pull gestures all end in loadDoctors, which fills the shared
 * searchParam with the keyword, the hospital org code, a page size of 10 and a page number, then
 * posts it; onDoctorsLoaded either replaces the list or appends a page. The dialog fragments reach
 * searchParam through the SearchDoctorHost methods and call applyFilter to restart from page 0. A
 * tapped row is returned in the result Intent under "selectDoctor" and the activity finishes.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.prescribe.SimpleTextWatcher;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.SearchDoctorParam;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择医生界面
 */
public class SelectDoctorActivity extends BaseActivity implements SearchDoctorHost {

    private EditText searchInput;
    private TextView departmentView;
    private TwinklingRefreshLayout refreshLayout;

    private BaseRecyclerAdapter<NetHospitalUserInfo> doctorAdapter;
    private final List<NetHospitalUserInfo> doctors = new ArrayList<>();

    /**
     * One instance is kept for the activity's life and shared with the dialogs, so a chosen
     * department stays in effect for later searches until a dialog changes it.
     */
    private final SearchDoctorParam searchParam = new SearchDoctorParam();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doctor);
        initViews();
        refreshLayout.startRefresh();
    }

    private void initViews() {
        View navBack = findViewById(R.id.iv_back);
        navBack.setOnClickListener(this::onBackClick);

        searchInput = findViewById(R.id.et_search_input);
        // Each edit of the search box restarts the list from page 0 with the current trimmed
        // keyword, sending one request per change.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshLayout.startRefresh();
                loadDoctors(true);
            }
        });

        departmentView = findViewById(R.id.tv_show_department);
        departmentView.setOnClickListener(new View.OnClickListener() {

            // Created on the first tap and kept, so later taps show the same dialog with its
            // loaded departments and selection.
            SelectDepartmentFragment fragment;

            @Override
            public void onClick(View v) {
                if (fragment == null) {
                    fragment = new SelectDepartmentFragment();
                }
                fragment.show(getSupportFragmentManager(), "SelectDepartmentFragment");
            }
        });
        TextView courtyardView = findViewById(R.id.tv_show_courtyard);
        courtyardView.setOnClickListener(new View.OnClickListener() {

            SelectSortConditionFragment fragment;

            @Override
            public void onClick(View v) {
                if (fragment == null) {
                    fragment = new SelectSortConditionFragment();
                }
                fragment.show(getSupportFragmentManager(), "SelectSortConditionFragment");
            }
        });
        TextView filterView = findViewById(R.id.tv_show_filter);
        filterView.setOnClickListener(new View.OnClickListener() {

            SelectFilterConditionFragment fragment;

            @Override
            public void onClick(View v) {
                if (fragment == null) {
                    fragment = new SelectFilterConditionFragment();
                }
                fragment.show(getSupportFragmentManager(), "SelectSortConditionFragment");
            }
        });

        RecyclerView doctorListView = findViewById(R.id.rv_doctor_list);
        doctorListView.addItemDecoration(new DividerItemDecoration());
        doctorListView.setLayoutManager(new LinearLayoutManager(this));
        // Binding matches FindDoctorFragment's doctor rows: a row with null doctor info is left
        // unbound.
        doctorAdapter = new BaseRecyclerAdapter<NetHospitalUserInfo>(R.layout.item_search_doctor, doctors) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, NetHospitalUserInfo item, int position) {
                DoctorInfo doctorInfo = item.getInfo();
                if (doctorInfo != null) {
                    ViewHolderHelper helper = ViewHolderHelper.from(holder);
                    helper.setText(R.id.tv_name, doctorInfo.getName());
                    helper.setText(R.id.tv_position, doctorInfo.getPosition());
                    helper.setText(R.id.tv_department, doctorInfo.getDepartment());
                    helper.setText(R.id.tv_speciality, doctorInfo.getSpeciality());
                    helper.forView(R.id.iv_image, (ImageView iv) -> UiUtils.loadImageWithPlaceholder(doctorInfo.getHeadImage(), iv, R.drawable.annet_chat_male));
                }
            }
        };
        doctorListView.setAdapter(doctorAdapter);
        doctorAdapter.setOnItemClickListener(this::onDoctorSelected);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        // Pulling down reloads page 0; pulling up asks for the next page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadDoctors(false);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadDoctors(true);
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The position indexes the doctors list the adapter shows; the doctor is put into the Intent
     * as an extra, so its type must be Serializable or Parcelable.
     */
    private void onDoctorSelected(int position) {
        NetHospitalUserInfo doctor = doctors.get(position);
        Intent intent = new Intent();
        intent.putExtra("selectDoctor", doctor);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The matching animation is finished before any check, so a non-zero code, a missing data
     * object or a missing content array still stops it.
     */
    private void onDoctorsLoaded(boolean clear, JSONObject response) {
        if (clear) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        int code = response.optInt("code", -1);
        if (code != 0) {
            return;
        }

        JSONObject jsonObject = response.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }

        // Doctors sit in a content array inside the data object of the page response.
        JSONArray jsonArray = jsonObject.optJSONArray("content");
        if (jsonArray == null) {
            return;
        }

        List<NetHospitalUserInfo> list = JsonUtils.parseArray(jsonArray.toString(), NetHospitalUserInfo[].class);
        if (clear) {
            doctors.clear();
            if (list != null && list.size() > 0) {
                doctors.addAll(list);
            }
        } else {
            if (list != null && list.size() > 0) {
                // Before appending, a partly filled last page is dropped because loadDoctors
                // requested that same page again: with 23 doctors page 2 was requested, indices 20
                // to 22 are removed and page 2's rows are appended; with 30 doctors nothing is
                // removed and page 3 is appended.
                int start = doctors.size() / 10 * 10;
                while (start < doctors.size()) {
                    doctors.remove(start);
                }
                doctors.addAll(list);
            }
        }
        doctorAdapter.notifyDataSetChanged();
    }

    private void onDoctorsError(boolean clear, VolleyError error) {
        if (clear) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

        ToastUtils.show("加载医生失败");
        LogUtils.logError(error);
    }

    /**
     * An empty or all-space keyword sets the name to null so the name filter is dropped; the
     * keyword is stored even when the method then returns early.
     */
    private void loadDoctors(boolean clear) {
        String keyword = searchInput.getText().toString().trim();
        SearchDoctorParam.SearchParam searchParam = this.searchParam.getSearchParam();
        if (!TextUtils.isEmpty(keyword)) {
            searchParam.setName(keyword);
        } else {
            searchParam.setName(null);
        }

        NetHospitalUserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        Hospital hospital = userInfo.getHospital();
        if (hospital == null) {
            return;
        }

        int pageSize = 10;
        this.searchParam.getSearchParam().setOrgCode(hospital.getOrgCode());
        this.searchParam.setSize(pageSize);
        if (clear) {
            this.searchParam.setNumber(0);
        } else {
            // Integer division gives the page that holds the next unseen doctor, e.g. 23 / 10 = 2,
            // which pairs with the trimming in onDoctorsLoaded.
            this.searchParam.setNumber(doctors.size() / pageSize);
        }

        String url = "https://netclinic.example/doctor/searchDoctorListNew";
        // clear is captured by both callbacks, so each response is handled as the refresh or
        // load-more it was sent as.
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> onDoctorsLoaded(clear, response),
                error -> onDoctorsError(clear, error),
                this.searchParam);
    }

    /**
     * A null context is ignored; no result is expected when started this way.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, SelectDoctorActivity.class));
    }

    /**
     * Starts the screen through ActivityResultHelper; the picked doctor returns in the
     * "selectDoctor" extra of the result Intent.
     */
    public static void startForResult(FragmentActivity activity,
                                      int requestCode,
                                      ActivityResultHelper.OnResultCallback resultCallback) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SelectDoctorActivity.class);
        ActivityResultHelper.startForResult(activity, intent, requestCode, resultCallback);
    }

    @Override
    public SearchDoctorParam getSearchDoctorParam() {
        return searchParam;
    }

    /**
     * Called by the dialog fragments after they change searchParam, so the list restarts from page
     * 0 with the new conditions.
     */
    @Override
    public void applyFilter() {
        refreshLayout.startRefresh();
        loadDoctors(true);
    }

    /**
     * SelectDepartmentFragment calls this to show the chosen department's name.
     */
    public void setDepartmentName(String name) {
        departmentView.setText(name);
    }
}
