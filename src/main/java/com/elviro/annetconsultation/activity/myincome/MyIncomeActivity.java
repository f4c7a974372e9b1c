/*
 * Shows a doctor's income overview, with balance and total, above a list of monthly bills fetched
 * 20 per page. loadBills checks that the session holds a doctor id, then posts doctorId, a
 * zero-based page number and size 20. handleBillsResponse stops the matching refresh or load-more
 * animation, updates the overview and then replaces or appends the shared bills list. The init
 * flag carries that choice through both callbacks. Tapping a month opens MyIncomeMonthActivity for
 * that bill, and onCreate starts with page 0 as a refresh.
 */
package com.elviro.annetconsultation.activity.myincome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.adapter.MonthBillAdapter;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthBill;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthlyBills;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity {

    private TextView monthYearView;
    private TextView overageView;
    private TextView incomeView;
    private RecyclerView recyclerView;
    private MonthBillAdapter monthAdapter;

    /**
     * Shared by reference with MonthBillAdapter and read by openMonth by position, so it is only
     * changed in place.
     */
    private final List<DoctorMonthBill> bills = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Must run before any loadBills call, because every loadBills path and both of its callbacks
     * touch refreshLayout or monthAdapter.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_tittle)).setText("总收入");
        ((ImageButton) findViewById(R.id.iv_back)).setOnClickListener(this::onBackClick);

        monthYearView = (TextView) findViewById(R.id.tv_month_year);
        overageView = (TextView) findViewById(R.id.tv_overage);
        incomeView = (TextView) findViewById(R.id.tv_income);

        LinearLayout overageLayout = (LinearLayout) findViewById(R.id.ll_overage);
        LinearLayout incomeLayout = (LinearLayout) findViewById(R.id.ll_income);

        recyclerView = (RecyclerView) findViewById(R.id.rv_income_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration());

        monthAdapter = new MonthBillAdapter();
        monthAdapter.setBills(bills);
        monthAdapter.setListener(this::openMonth);
        recyclerView.setAdapter(monthAdapter);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // a full last page means more pages may follow
                if (bills.size() % 20 == 0) {
                    loadBills(bills.size() / 20, false);
                } else {
                    ToastUtils.showToast("没有更多");
                    MyIncomeActivity.this.refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always reloads page 0 with init true, so the whole list is replaced
                // rather than extended.
                loadBills(0, true);
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void openMonth(int position) {
        DoctorMonthBill doctorMonthBill = bills.get(position);
        MyIncomeMonthActivity.start(this, doctorMonthBill);
    }

    /**
     * The animation matching init is stopped first, before any early return below, so the
     * indicator stops even when the payload is rejected.
     */
    private void handleBillsResponse(boolean init, JSONObject response) {
        if (init) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        // A missing code defaults to 1, so it is treated the same as any non-zero code: nothing
        // changes and no message is shown.
        int code = response.optInt("code", 1);
        if (code == 0) {//正确
            JSONObject dataObject = response.optJSONObject("data");
            if (dataObject != null) {
                DoctorMonthlyBills doctorMonthlyBills = JsonUtils.parseObject(dataObject.toString(), DoctorMonthlyBills.class);
                // The overview is refreshed before the emptiness check, so the totals update even
                // when the page holds no months.
                showSummary(doctorMonthlyBills);
                List<DoctorMonthBill> bills = doctorMonthlyBills.getDoctorMonthBillList();
                // An empty page leaves the list as it was, even on a refresh, so the previous rows
                // stay visible.
                if (bills == null || bills.size() == 0) {
                    return;
                }
                if (init) {
                    this.bills.clear();
                    this.bills.addAll(bills);
                    monthAdapter.notifyDataSetChanged();
                } else {
                    // Appends at the old end. With 20 rows shown and 20 received, items 20 to 39
                    // are reported as inserted, without rebinding the first 20.
                    int size = bills.size();
                    int currentSize = this.bills.size();
                    this.bills.addAll(bills);
                    monthAdapter.notifyItemRangeInserted(currentSize, size);
                }
            }
        }
    }

    /**
     * Stops the same animation the request started, logs the Volley error and shows a generic
     * failure message.
     */
    private void handleLoadError(boolean init, VolleyError error) {
        if (init) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        LogUtils.logMessage("加载医生收入失败" + error);
        ToastUtils.showToast("加载数据失败");
    }

    private void loadBills(int number, boolean init) {
        // Both guards stop the pending animation before returning. Without that, a refresh or
        // load-more started by the user would spin forever.
        if (UserSession.getCurrentUser().getInfo() == null) {
            ToastUtils.showToast("医生信息为空");
            if (init) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        if (CommonUtil.isBlank(UserSession.getCurrentUser().getInfo().getDoctorId())) {
            ToastUtils.showToast("医生ID为空");
            if (init) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }
        String url = "https://api.example/doctorStatistics/monthlyBills";
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        HashMap<String, Object> hashMapParameters = new HashMap<>();
        hashMapParameters.put("doctorId", doctorId);
        hashMapParameters.put("number", number);
        // The page size is fixed at 20, and the load-more check in initViews relies on the same
        // value.
        hashMapParameters.put("size", 20);
        VolleyRequestManager.getInstance().postJsonWithBody(
                url,
                response -> handleBillsResponse(init, response),
                error -> handleLoadError(init, error),
                hashMapParameters);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyIncomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The header label is fixed text. Balance and total money are passed through formatCentsToYuan
     * before display.
     */
    private void showSummary(DoctorMonthlyBills doctorCountDetail) {
        if (doctorCountDetail == null) {
            return;
        }
        UiUtils.setTextSafe(monthYearView, "总览");
        UiUtils.setTextSafe(overageView, CommonUtil.formatCentsToYuan(doctorCountDetail.getBalance()));
        UiUtils.setTextSafe(incomeView, CommonUtil.formatCentsToYuan(doctorCountDetail.getTotalMoney()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        initViews();
        // The first load uses init true, so it ends with finishRefreshing even though no pull
        // gesture started it.
        loadBills(0, true);
    }
}
