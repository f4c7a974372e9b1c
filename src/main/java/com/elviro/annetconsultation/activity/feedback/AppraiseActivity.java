/*
 * Shows a paged list of appraisals for the signed-in doctor, with pull-to-refresh and load-more.
 * Each load posts the doctor id, a page number and a page size of 10. The success callback parses
 * data.content into AppraiseBO objects, and onPageLoaded either replaces the list (page 0) or
 * appends to it, notifying the adapter. The appraises list is shared with the adapter, so every
 * change to it is paired with a notify call. Every result path, including a missing doctor, stops
 * both refresh indicators.
 */
package com.elviro.annetconsultation.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.adapter.AppraiseAdapter;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.netpatientdata.AppraiseBO;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppraiseActivity extends BaseActivity {
    /**
     * Backing list handed to the adapter by reference; onPageLoaded changes it in place.
     */
    private final List<AppraiseBO> appraises = new ArrayList<>();
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private AppraiseAdapter adapter;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        recyclerView = findViewById(R.id.rv_list);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        // Load-more asks for the page after the last one loaded; refresh always restarts at page
        // 0.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadPage(page + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadPage(0);
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new AppraiseAdapter(appraises));
        // The observer switches the no-data view as the adapter reports changes, so the notify
        // calls in onPageLoaded also drive the empty state.
        adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView, findViewById(R.id.ll_no_data)));
        adapter.setItemClickListener(appraiseBO -> {
        });
    }

    private void onBackClick(View v) {
        finish();
    }


    /**
     * Index of the last page loaded. It is -1 until the first page 0 arrives, so a load-more
     * before then requests page 0 (page + 1 = 0).
     */
    private int page = -1;

    /**
     * Page 0 replaces the whole list and resets the counter. Any other page appends and advances
     * the counter by one: with 10 items shown, page 1 inserts at position 10 and notifies only the
     * new range.
     */
    private void onPageLoaded(int p, List<AppraiseBO> feedbacks) {
        if (p == 0) {
            appraises.clear();
            page = 0;
            appraises.addAll(feedbacks);
            adapter.notifyDataSetChanged();
        } else {
            ++page;
            int prevCount = appraises.size();
            appraises.addAll(feedbacks);
            adapter.notifyItemRangeInserted(prevCount, feedbacks.size());
        }
    }

    /**
     * Both indicators are finished whichever gesture started the request, because the same handler
     * serves refresh and load-more.
     */
    private void onPageSuccess(int p, JSONObject response) {
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();

        // Yields a list only when the response is non-null, its code is 0, and both data and
        // data.content exist. Any missing step falls through to a toast with the server's error
        // text and a log of the raw response.
        Optional.ofNullable(response)
                .filter(json -> json.optInt("code", -1) == 0)
                .map(json -> response.optJSONObject("data"))
                .map(data -> data.optJSONArray("content"))
                .map(array -> JsonUtils.<AppraiseBO>parseList(array.toString(), AppraiseBO[].class))
                .ifPresentOrElse(feedbacks -> this.onPageLoaded(p, feedbacks),
                        () -> {
                            ToastUtils.showToast("加载错误" + response.optString("error"));
                            LogUtils.logMessage(response.toString());
                        });
    }

    private void onPageError(VolleyError error) {
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        LogUtils.logMessage("请求错误" + error);
        ToastUtils.showToast("加载错误，请稍后再试");
    }

    /**
     * Without doctor info no request is sent; the indicators are stopped so the layout does not
     * keep spinning.
     */
    private void loadPage(int p) {
        DoctorInfo info = UserSession.current().getInfo();
        if (info == null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("doctorId", info.getDoctorId());
        args.put("number", p);
        // Requests 10 items per page, filtered to the single item type inquiry.
        args.put("size", 10);
        args.put("itemTypeList", new String[]{"inquiry"});

        VolleyRequestManager.getInstance().postJsonWithBody(
                "https://service.example/v2/appraise/page",
                r -> onPageSuccess(p, r),
                this::onPageError, args);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppraiseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_overview);
        initViews();
        loadPage(0);
    }
}
