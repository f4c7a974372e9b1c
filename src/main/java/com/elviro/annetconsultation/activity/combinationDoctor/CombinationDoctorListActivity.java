/*
 * Shows the signed-in doctor's doctor combinations (teams) in a pull-to-refresh list. onCreate
 * builds the views, then loads data. Loading and pull-to-refresh share loadDoctorDetails, which
 * reads the doctor id from FeatureSwitch and posts to the details endpoint. The JSON reply is
 * parsed into InternetHospitalResponse and its list is handed to CombinationAdapter. Every outcome
 * (missing id, parse failure, server error, network error) stops the refresh spinner, and all but
 * a successful load with data show a toast.
 */
package com.elviro.annetconsultation.activity.combinationDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.combinationDoctor.adapter.CombinationAdapter;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.combination.DoctorCombinationInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class CombinationDoctorListActivity extends BaseActivity {

    private CombinationAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_doctor_list);
        // initViews must run before loadDoctorDetails, since the loader and its callbacks use
        // refreshLayout and adapter and would hit null fields otherwise.
        initViews();
        loadDoctorDetails();
    }

    private void initViews() {

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pulling to refresh re-runs the same loader, so each of its exit paths has to clear the
        // spinner itself.
        refreshLayout.setOnRefreshListener(this::loadDoctorDetails);

        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CombinationAdapter(getSupportFragmentManager());
        recyclerView.setAdapter(adapter);

        // The observer is tied to the adapter's change notifications, so the no-data view follows
        // each setCombinations call, including one with an empty list.
        adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView, findViewById(R.id.ll_no_data)));
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, CombinationDoctorListActivity.class);
        context.startActivity(starter);
    }

    protected void loadDoctorDetails() {
        // The Optional chain gives null if the user info, its DoctorInfo or the id is missing;
        // TextUtils.isEmpty then treats null and "" the same way.
        String userId = Optional.ofNullable(FeatureSwitch.getUserInfo())
                .map(NetHospitalUserInfo::getInfo)
                .map(DoctorInfo::getDoctorId)
                .orElseGet(() -> null);

        if (TextUtils.isEmpty(userId)) {
            refreshLayout.setRefreshing(false);
            ToastUtils.showToast("医生信息为空");
            return;
        }

        // 请求医生信息
        String url = "https://api.example/v2/doctorCombination/doctor/details/" + userId;

        VolleyRequestManager.getInstance().postJson(url, this::onDoctorsLoaded,
                this::onRequestError);

    }

    private void onDoctorsLoaded(JSONObject jsonObject) {
        refreshLayout.setRefreshing(false);
        // A TypeToken keeps the nested generic type List<DoctorCombinationInfo>, which a plain
        // class literal would lose during parsing.
        Type type = new TypeToken<InternetHospitalResponse<List<DoctorCombinationInfo>>>() {}.getType();
        InternetHospitalResponse<List<DoctorCombinationInfo>> response = JsonUtils.fromJson(jsonObject.toString(), type);
        if (response == null) {
            ToastUtils.showToast("解析异常");
            return;
        }

        // A parsed response with no data counts as a server-side failure, and its error text is
        // shown; the list keeps whatever it showed before.
        if (response.getData() != null) {
            adapter.setCombinations(response.getData());
        } else {
            ToastUtils.showToast(response.getError());
        }
    }

    private void onRequestError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showToast("请求异常");
    }

}
