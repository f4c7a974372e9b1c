/*
 * Lists the signed-in doctor's refund applications in pages of ten: pull-to-refresh reloads page 0
 * and load-more requests the next page. Each request posts the doctor id, page number and size.
 * The response's data.content array is parsed into RefundInfo items, which replace the list for
 * page 0 and are appended for any later page. Tapping a row opens its detail screen, and an
 * EmptyViewObserver is attached with the no-data layout.
 */
package com.elviro.annetconsultation.activity.refundapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.refundapplicationdetail.RefundApplicationDetailActivity;
import com.elviro.annetconsultation.adapter.RefundAdapter;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.refund.RefundInfo;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RefundApplicationActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RefundAdapter adapter;
    private final List<RefundInfo> refunds = new ArrayList<>();
    /**
     * Index of the last page loaded; it starts at -1, so nothing counts as loaded until page 0
     * arrives, and load-more asks for pageIndex + 1.
     */
    private int pageIndex = -1;
    TwinklingRefreshLayout refreshLayout;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadPage(pageIndex + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadPage(0);
            }
        });

        recyclerView = findViewById(R.id.rv_refund_application);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RefundAdapter(refunds);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView, findViewById(R.id.ll_no_data)));
        adapter.setOnItemClickListener(this::openDetail);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void openDetail(int position) {
        RefundApplicationDetailActivity.start(this, refunds.get(position));
    }

    /**
     * Page 0 resets the list and counter and redraws everything; any other page increments the
     * counter and notifies only the inserted range. Example: with 10 rows, a 4-item second page
     * inserts at positions 10 to 13.
     */
    private void onPageLoaded(int pageIndex, List<RefundInfo> refunds) {
        if (pageIndex == 0) {
            this.refunds.clear();
            this.pageIndex = 0;
            this.refunds.addAll(refunds);
            adapter.notifyDataSetChanged();
        } else {
            this.pageIndex += 1;
            int start = this.refunds.size();
            this.refunds.addAll(refunds);
            adapter.notifyItemRangeInserted(start, refunds.size());
        }
    }

    /**
     * Both indicators are stopped because the failed request may have come from either a refresh
     * or a load-more.
     */
    private void onListError(VolleyError error) {
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        LogUtils.logMessage("请求错误" + error);
        ToastUtils.showToast("加载错误，请稍后再试");
    }

    private void onListSuccess(int pageIndex, JSONObject json) {
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        // Only a response with code 0 and a present data.content array is treated as a page. A
        // missing code reads as -1 and fails the filter, and any failed step shows the error field
        // in a toast.
        Optional.ofNullable(json)
                .filter(j -> j.optInt("code", -1) == 0)
                .map(j -> j.optJSONObject("data"))
                .map(data -> data.optJSONArray("content"))
                .map(content -> JsonUtils.<RefundInfo>parseList(content.toString(), RefundInfo.class))
                .ifPresentOrElse(r -> onPageLoaded(pageIndex, r), () -> {
                    ToastUtils.showToast("加载错误" + json.optString("error"));
                    LogUtils.logMessage(json.toString());
                });
    }

    private void loadPage(int pageIndex) {
        DoctorInfo info = UserSession.getInstance().getInfo();
        // Only stops the refresh and load-more indicators when no user info is available.
        if (info == null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            return;
        }
        // The page index is sent as number, with a fixed size of 10.
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", info.getDoctorId());
        params.put("number", pageIndex);
        params.put("size", 10);
        VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/order/refund/apply/page",
                response -> onListSuccess(pageIndex, response), error -> onListError(error), params);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RefundApplicationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_application);
        initViews();

        // Starts the refresh animation, which in this library calls onRefresh and so loads page 0
        // for the first display.
        refreshLayout.startRefresh();
    }
}
