/*
 * Lists a patient's lab reports and opens one in a detail screen. loadData posts the patient type,
 * patient id, visit number and a date window taken from the arguments. loadLisList parses the
 * reply, and fillLisList replaces the shared data list, sorts it newest first and refreshes the
 * adapter. Tapping a row wraps that report in SzykLisDetailsFragment and launches it in
 * SzykShowFragmentActivity with the host activity's consulting room extra. The window is the last
 * three years, or a single day when the fragment is built with newInstanceByDate.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.SzykLis;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.consultationchat.SzykShowFragmentActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.annimon.stream.Optional;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class SzykLisListFragment extends ListDataFragment<SzykLis> {

    /**
     * Gson needs the TypeToken to keep List<SzykLis> inside the wrapper; when called from
     * loadLisList both parameters are the same object.
     */
    private InternetHospitalResponse<List<SzykLis>> parseLisResponse(JSONObject json, JSONObject response) {
        return JsonUtils.fromJson(json.toString(), new TypeToken<InternetHospitalResponse<List<SzykLis>>>() {}.getType());
    }

    private void fillLisList(List<SzykLis> dataList, List<SzykLis> body) {
        // Clear then add, so a refresh replaces the rows instead of growing them.
        dataList.clear();
        dataList.addAll(body);
        // Sort by CHECKTIME descending (newest first); handle nulls/empty
        Collections.sort(dataList, (a, b) -> {
            if (Objects.equals(a.getCHECKTIME(), b.getCHECKTIME())) return 0;
            if (TextUtils.isEmpty(a.getCHECKTIME())) return 1;
            if (TextUtils.isEmpty(b.getCHECKTIME())) return -1;
            return b.getCHECKTIME().compareTo(a.getCHECKTIME());
        });
        adapter.notifyDataSetChanged();
    }

    private void loadLisList(List<SzykLis> dataList, JSONObject json) {
        // The spinner stops first; a null wrapper or null data list then leaves the rows as they
        // were.
        stopRefreshing();
        Optional.of(json)
                .map(responseJson -> parseLisResponse(json, responseJson))
                .map(InternetHospitalResponse::getData)
                .ifPresent(listType -> fillLisList(dataList, listType));
    }

    /**
     * On a network failure the rows stay, the error is logged and a load-failed toast is shown.
     */
    private void onLisLoadError(VolleyError error) {
        stopRefreshing();
        LogUtils.logMessage("请求错误" + error);
        ToastUtils.show("加载错误，请稍后再试");
    }

    /**
     * No date key is stored, so loadData falls back to the three-year window.
     */
    public static SzykLisListFragment newInstance(String extPatientId, String visitSerialNumber, String patientType) {
        Bundle args = new Bundle();
        args.putString("extPatientId", extPatientId);
        args.putString("visitSerialNumber", visitSerialNumber);
        args.putString("patientType", patientType);
        SzykLisListFragment fragment = new SzykLisListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 查看指定某天的检验内容信息
    public static SzykLisListFragment newInstanceByDate(String extPatientId, String visitSerialNumber, String patientType, String date) {
        // The date string is later sent unchanged as both startDate and endDate.
        Bundle args = new Bundle();
        args.putString("extPatientId", extPatientId);
        args.putString("visitSerialNumber", visitSerialNumber);
        args.putString("patientType", patientType);
        args.putString("date", date);
        SzykLisListFragment fragment = new SzykLisListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter<SzykLis> createAdapter(List<SzykLis> items) {
        // Backed by the fragment's dataList; a click looks up the report there by adapter
        // position.
        return new BaseRecyclerAdapter<SzykLis>(R.layout.item_szyk_lis_detail, dataList) {

            {
                setOnItemClickListener(this::openDetail);
            }

            private void openDetail(int index) {
                // fragment 展示
                SzykLisDetailsFragment detailsFragment = SzykLisDetailsFragment.newInstance(SzykLisListFragment.this.dataList.get(index));
                // The consulting room extra is read from the host activity's intent and passed on
                // as is; when it is absent, null is passed.
                SzykShowFragmentActivity.launch(requireContext(), detailsFragment, "检验详情", (ConsultingRoomBean) requireActivity().getIntent().getSerializableExtra("consultingRoomBean"));
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder viewHolder, SzykLis lis, int i) {
                ViewHolderHelper helper = ViewHolderHelper.from(viewHolder);
                helper.setText(R.id.tv_advice_name, lis.getEXAMINAIM());
                helper.setText(R.id.tv_diagnostic, "诊断：" + lis.getDIAGNOSTIC());
                helper.setText(R.id.tv_doctor_name, "申请医生：" + lis.getREQUESTER_NM());
                helper.setText(R.id.tv_advice_time, "检查时间：" + lis.getCHECKTIME());
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void loadData(boolean clear, List<SzykLis> dataList) {
        // Only a clearing load sends a request. No page parameter is sent, so a load with clear
        // false just ends the refresh state.
        if (!clear || getArguments() == null) {
            stopRefreshing();
            return;
        }
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        HashMap<String, String> data = new HashMap<>();
        // Bundle.getString with a default returns that default both when the key is missing and
        // when it holds null, so newInstance with a null patient type or visit number still sends
        // MZBR and 0.
        data.put("patientType", getArguments().getString("patientType", "MZBR"));
        data.put("extPatientId", getArguments().getString("extPatientId"));
        data.put("visitSerialNumber", getArguments().getString("visitSerialNumber", "0"));
        String targetDate = getArguments().getString("date");
        if (targetDate == null) {
            // endDate is today. startDate is 3 × 365 days earlier, which is 94,608,000,000 ms;
            // leap days are not counted, so the start can land a day later than the same calendar
            // day three years back.
            data.put("endDate", DateUtils.format(date, "yyyy-MM-dd"));
            // 最早时间 3年前
            data.put("startDate", DateUtils.format(new Date(date.getTime() - 3L * 365 * 24 * 60 * 60 * 1000), "yyyy-MM-dd"));
        } else {
            data.put("endDate", targetDate);
            data.put("startDate", targetDate);
        }

        // The parameter map goes out through postParams, unlike the exam list's URL query; the
        // reply is handled by loadLisList, and a failure by onLisLoadError.
        VolleyRequestManager.getInstance().postParams(
                "https://service.example/client_proxy/hospital_proxy/dataService/lisResult/getLisByDate",
                (response) -> loadLisList(dataList, response),
                this::onLisLoadError, data
        );
    }

}
