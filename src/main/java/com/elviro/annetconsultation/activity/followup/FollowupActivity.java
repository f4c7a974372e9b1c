/*
 * Lists the follow-up sheets for the signed-in doctor in pages of 20, and opens a sheet's page in
 * a web view when it is tapped. loadList posts the org code, doctor id, type 2, page number and
 * size. onListSuccess or onListError then finishes whichever indicator the clear flag names. With
 * clear set, the result replaces the list; otherwise it is appended. Load-more derives the next
 * page number from how many items are already held, and each change to the shared followups list
 * is followed by its adapter notify call.
 */
package com.elviro.annetconsultation.activity.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.FollowupBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowupActivity extends BaseActivity {

    /**
     * Backing list for the adapter, and also the source of the next page number in load-more.
     */
    private final List<FollowupBean> followups = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;
    private BaseRecyclerAdapter<FollowupBean> adapter;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        RecyclerView rvFollowupSheet = findViewById(R.id.rv_follow_up_sheet);
        rvFollowupSheet.setLayoutManager(new LinearLayoutManager(this));
        rvFollowupSheet.addItemDecoration(new DividerItemDecoration());
        RecyclerView.AdapterDataObserver observer = new EmptyViewObserver(rvFollowupSheet, findViewById(R.id.ll_no_context));

        adapter = new BaseRecyclerAdapter<FollowupBean>(R.layout.item_follow_up_sheet, followups) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, FollowupBean item, int position) {
                // Uses an empty name when the patient card or its name is missing. The description
                // line is the create time and the name, separated by three spaces.
                String name = "";
                if (item.getPatientCard() != null && item.getPatientCard().getName() != null) {
                    name = item.getPatientCard().getName();
                }
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_desc, String.format(Locale.CHINA, "%s   %s", String.valueOf(item.getCreateTime()), name));

            }
        };
        adapter.registerAdapterDataObserver(observer);
        // Item clicks arrive as adapter positions that index into followups.
        adapter.setOnItemClickListener(this::openDetail);
        rvFollowupSheet.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swipe_follow_up_sheet);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // A list length that is a multiple of 20 means more may follow. For example, 40
                // items gives 40 % 20 = 0 and requests page 40 / 20 = 2, while 35 items shows the
                // no-more toast. An empty list also passes this check and requests page 0 as an
                // append.
                if (followups.size() % 20 == 0) {
                    loadList(followups.size() / 20, false);
                } else {
                    ToastUtils.showToast("没有更多");
                    // Refers to the activity's layout field, which the callback parameter shadows.
                    FollowupActivity.this.refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadList(0, true);
            }
        });
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void openDetail(int position) {
        // Replaces client=0 with client=1 in the sheet's full URL before opening it with an empty
        // title; a URL without that text opens unchanged.
        X5WebViewActivity.startWithTitle(this, followups.get(position).getFullUrl().replace("client=0", "client=1"), "");
    }


    /**
     * The clear flag tells which gesture is in progress, so only that indicator is finished.
     */
    private void onListSuccess(boolean clear, JSONObject json) {
        if (clear) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        // A missing code defaults to 1 and counts as failure. A failure or a missing content array
        // leaves the list as it is and shows no message.
        if (json.optInt("code", 1) == 0) {

            JSONObject data = json.optJSONObject("data");

            JSONArray array = data.optJSONArray("content");
            if (array != null) {
                List<FollowupBean> items = JsonUtils.parseList(array.toString(), FollowupBean[].class);
                if (clear) {
                    followups.clear();
                    followups.addAll(items);
                    adapter.notifyDataSetChanged();
                } else {
                    // The start is taken before addAll so the inserted range begins at the old
                    // end: 20 items held plus 20 new notifies positions 20 to 39.
                    int count = items.size();
                    int start = followups.size();
                    followups.addAll(items);
                    adapter.notifyItemRangeInserted(start, count);
                }
            }
        }
    }

    private void onListError(boolean clear, VolleyError error) {
        if (clear) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        LogUtils.logMessage("加载随访单失败" + error);
        ToastUtils.showToast("加载数据失败");
    }

    private void loadList(int page, boolean clear) {
        // A blank doctor id stops the load with a toast and ends the indicator that matches clear.
        if (CommonUtil.isBlank(UserSession.current().getInfo().getDoctorId())) {
            ToastUtils.showToast("医生ID为空");
            if (clear) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
            return;
        }

        String doctorId = UserSession.current().getInfo().getDoctorId();
        String orgCode = UserSession.current().getInfo().getOrgCode();
        Map<String, Object> params = new HashMap<>();
        params.put("orgCode", orgCode);
        params.put("doctorId", doctorId);
        params.put("type", 2);
        params.put("number", page);
        // The page arithmetic in onLoadMore assumes this size of 20.
        params.put("size", 20);

        VolleyRequestManager.getInstance().postJsonWithBody("https://service.example/v2/pathLink/pathLinkPage",
                r -> onListSuccess(clear, r),
                e -> onListError(clear, e),
                params);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FollowupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followup);
        initViews();
        // The first load passes clear=true, so it replaces the list and finishes the refresh
        // indicator.
        loadList(0, true);
    }
}
