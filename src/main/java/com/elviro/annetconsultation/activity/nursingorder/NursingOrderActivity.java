/*
 * Lists the signed-in doctor's nurse appointment orders in pages of ten, with pull-to-refresh and
 * load-more, and opens details for a tapped order. Refresh asks for page 0 and load-more asks for
 * the page after pageIndex. onPageLoaded either replaces or extends the shared orders list and
 * notifies the adapter, which binds each row from that same list. Tapping a row fetches the full
 * record by id behind a waiting dialog, and onDetailsLoaded hands the parsed appointment to
 * NurseAppointmentDetailsActivity.
 */
package com.elviro.annetconsultation.activity.nursingorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.nurseappointmentdetails.NurseAppointmentDetailsActivity;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.annetconsultation.bean.nurse.AppointNurseRecord;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NursingOrderActivity extends BaseActivity {

    /**
     * This list is shared with the adapter, which reads it directly. Only onPageLoaded changes it,
     * and each change is followed by a matching notify call.
     */
    private final List<AppointNurseBO> orders = new ArrayList<>();
    /**
     * Holds the last page loaded successfully, with -1 meaning none yet. It is reset to 0 by a
     * successful page-0 load and incremented by each successful later page; failed requests leave
     * it unchanged.
     */
    private int pageIndex = -1;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView orderRecyclerView;
    private RecyclerView.Adapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NursingOrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nursing_order);
        initViews();

        // initViews must come first, because the refresh listener registered there is what handles
        // this refresh.
        refreshLayout.startRefresh();// 第一次进来的时候一直刷新圈
    }

    private void initViews() {
        ((ImageButton) findViewById(R.id.iv_back)).setOnClickListener(v -> onBackClick(v));

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                requestPage(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The next page is based on pageIndex, not on the list size. For example, after
                // pages 0 and 1 have loaded, pageIndex is 1 and this requests page 2.
                requestPage(pageIndex + 1);
            }
        });

        orderRecyclerView = findViewById(R.id.rv_nursing_order);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<AppointNurseBO>(R.layout.item_nursing_order, orders){
            private void openDetails(AppointNurseRecord record, int position) {
                requestDetails(record.getId());
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder holder, AppointNurseBO item, int position) {
                AppointNurseRecord record = item.getAppointNurseRecord();
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setItemClickListener(v -> ToastUtils.show("sdf" + position));
                // A missing patient info passes an empty URL, so the male-avatar placeholder is
                // used.
                helper.forView(R.id.iv_image, (ImageView view) -> UiUtils.loadImageWithPlaceholder(item.getPatientInfo() != null ? item.getPatientInfo().getHeadImage() : "", view, R.drawable.annet_chat_male));
                helper.setText(R.id.tv_name, record.getPatientName());
                helper.setText(R.id.tv_create_time, record.getPayTime());
                // The price is in hundredths, so 2500 shows "¥25.0"; a null price shows just "¥".
                helper.setText(R.id.tv_price, "¥" + (record.getPrice() != null ? (record.getPrice() / 100f) : ""));
                helper.setText(R.id.tv_appointment_time, "预约时间：" + record.getAppointDate() + " " + record.getAppointStartTime() + "-" + record.getAppointEndTime());
                // Status 0 gets a blue badge with white text, while 10 and 20 get a gray badge.
                // INVISIBLE (not GONE) for null or unknown codes keeps the badge's space in the
                // row layout.
                helper.forView(R.id.tv_appointment_status, (TextView view) -> {
                    Integer status = record.getStatus();
                    //0未开始，10进行中，20结束
                    if (status == null) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (status == 0) {
                        view.setVisibility(View.VISIBLE);
                        view.setText("未开始");
                        view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_white));
                        view.setBackgroundResource(R.drawable.shape_blue_corners_12);
                    } else if (status == 10) {
                        view.setText("进行中");
                        view.setVisibility(View.VISIBLE);
                        view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        view.setBackgroundResource(R.drawable.shape_gray_corners_12);
                    } else if (status == 20) {
                        view.setText("已结束");
                        view.setVisibility(View.VISIBLE);
                        view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                        view.setBackgroundResource(R.drawable.shape_gray_corners_12);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                helper.setItemClickListener(v -> openDetails(record, v));
            }
        };
        orderRecyclerView.setAdapter(adapter);

        adapter.registerAdapterDataObserver(new EmptyViewObserver(orderRecyclerView, findViewById(R.id.ll_no_data)));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Both finish calls are made because either a refresh or a load-more may be the request that
     * just returned.
     */
    private void onPageLoaded(int targetPage, JSONObject response) {
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();

        // A missing code defaults to -1, so it is treated as a failure.
        int code = response.optInt("code", -1);
        if (code == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("content");
                if (array != null) {
                    List<AppointNurseBO> appointNurseBOList = JsonUtils.parseList(array.toString(), AppointNurseBO[].class);
                    // A page-0 response replaces the whole list, and pageIndex restarts at 0. Any
                    // later page is appended at the old end, and only that inserted range is
                    // notified.
                    if(targetPage == 0) {
                        orders.clear();
                        pageIndex = 0;

                        orders.addAll(appointNurseBOList);

                        adapter.notifyDataSetChanged();
                    }else {
                        pageIndex++;
                        int insertPosition = orders.size();
                        orders.addAll(appointNurseBOList);
                        adapter.notifyItemRangeInserted(insertPosition, appointNurseBOList.size());
                    }

                    return;
                }
            }

            // The code was 0 but data or content was missing. Execution continues, so the error
            // toast below is shown as well.
            LogUtils.logMessage("解析错误");
        }

        // Reached both for a non-zero code and for a success code without usable content. The
        // server's "error" field is appended to the toast.
        ToastUtils.show("请求错误" + response.optString("error"));
        LogUtils.logMessage(response.toString());
    }

    private void onPageError(VolleyError e) {
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        LogUtils.logMessage("请求错误" + e);
        ToastUtils.show("加载错误，请稍后再试");
    }

    private void onDetailsLoaded(JSONObject response) {
        // Closes the waiting dialog opened by requestDetails before the response is inspected.
        DialogUtil.dismissAll();
        int code = response.optInt("code", -1);

        // A non-zero code or a missing data field only ends the dialog (plus a log line for
        // missing data). No details screen opens and no toast is shown.
        if (code == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                AppointNurseBO bo = JsonUtils.parseObject(data.toString(), AppointNurseBO.class);
                NurseAppointmentDetailsActivity.start(this, bo);
                return;
            }

            LogUtils.logMessage("解析错误");
        }
    }

    private void requestPage(final int targetPage) {
        DoctorInfo doctor = UserSession.getInstance().getInfo();
        // Without a signed-in doctor, the request is routed to onPageError so the refresh spinner
        // still stops and the user sees the error toast.
        if(doctor == null){
            LogUtils.logMessage("医生id为空");
            onPageError(new VolleyError("医生id为空"));
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Page numbers start at 0 and hold 10 records each, filtered by the signed-in doctor's id.
        params.put("number", targetPage);
        params.put("size", 10);
        params.put("doctorId", doctor.getDoctorId());

        VolleyRequestManager.getInstance().postJsonWithBody("https://service.example/v2/appointNurse/appointRecordPage",
                response -> onPageLoaded(targetPage, response), e -> onPageError(e), params);
    }

    private void requestDetails(Long id) {
        String url = "https://service.example/v2/appointNurse/appointRecordDetails/" + id;
        DoctorInfo doctor = UserSession.getInstance().getInfo();
        // With no signed-in doctor it only logs and returns before the waiting dialog appears, so
        // there is nothing to dismiss.
        if(doctor == null){
            LogUtils.logMessage("医生id为空");
            return;
        }

        // The dialog is dismissed in both callbacks: onDetailsLoaded on a response, and the error
        // lambda on failure.
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(url, response -> onDetailsLoaded(response), e -> {
            DialogUtil.dismissAll();
            LogUtils.logMessage("请求错误" + e);
            ToastUtils.show("加载错误，请稍后再试");
        });
    }
}
