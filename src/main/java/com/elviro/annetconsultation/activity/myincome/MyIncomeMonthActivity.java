/*
 * Lists one month's bills for the doctor, grouped by the date part of each bill's createTime, with
 * a date header that sticks to the top. The month comes from the DoctorMonthBill extra set by
 * start, and readIntent must store it before the title is set or loadBills runs. Each page,
 * fetched 20 at a time, arrives as a map of bill lists. These are flattened, sorted by createTime
 * text with the newest first, and then replace or extend billList. SectionDecoration reads the
 * same billList through isSectionStart and formatDate to leave space for headers, draw row
 * dividers and draw the sticky date bars.
 */
package com.elviro.annetconsultation.activity.myincome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.adapter.DoctorBillAdapter;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorBill;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthBill;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorMonthsBills;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyIncomeMonthActivity extends BaseActivity {

    private TextView monthYearView;
    private TextView incomeView;
    private RecyclerView recyclerView;
    private DoctorBillAdapter adapter;

    /**
     * Shared with DoctorBillAdapter and indexed by adapter position inside SectionDecoration, so
     * its order must match what the adapter shows.
     */
    private final List<DoctorBill> billList = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Set only by readIntent. onCreate's title, loadBills and showSummary all read its year and
     * month.
     */
    private DoctorMonthBill monthBill;
    private LinearLayout overageLayout;
    private LinearLayout incomeLayout;
    private LinearLayout integralLayout;

    TextView titleView;

    /**
     * A missing extra or one of another type shows an error and calls finish(). If getIntent()
     * returned null, nothing is set and nothing is shown.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("DoctorMonthBill");
            if (serializable instanceof DoctorMonthBill) {
                monthBill = (DoctorMonthBill) serializable;
            } else {
                ToastUtils.showToast("数据异常");
                finish();
            }
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_tittle);
        ((ImageButton) findViewById(R.id.iv_back)).setOnClickListener(this::onBackClick);

        monthYearView = (TextView) findViewById(R.id.tv_month_year);
        TextView overageView = (TextView) findViewById(R.id.tv_overage);
        incomeView = (TextView) findViewById(R.id.tv_income);
        TextView integralView = (TextView) findViewById(R.id.tv_integral);

        overageLayout = (LinearLayout) findViewById(R.id.ll_overage);
        incomeLayout = (LinearLayout) findViewById(R.id.ll_income);
        integralLayout = (LinearLayout) findViewById(R.id.ll_integral);

        recyclerView = (RecyclerView) findViewById(R.id.rv_income_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // SectionDecoration is an inner class, so it reads this activity's billList and helpers
        // directly.
        recyclerView.addItemDecoration(new SectionDecoration());

        adapter = new DoctorBillAdapter();
        adapter.setBills(billList);
        recyclerView.setAdapter(adapter);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(this));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // a full last page means more pages may follow
                if (billList.size() % 20 == 0) {
                    // With 20 rows the remainder is 0, so page 1 is requested. With 27 rows the
                    // remainder is 7, so "no more" is shown and the footer is closed.
                    loadBills(billList.size() / 20, false);
                } else {
                    ToastUtils.showToast("没有更多");
                    MyIncomeMonthActivity.this.refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadBills(0, true);
            }
        });
    }

    /**
     * Position 0 always starts a section. Any later row starts one when its date text differs from
     * the row above it, so equal dates must sit next to each other, which the descending sort
     * provides.
     */
    private boolean isSectionStart(int position) {
        if (position == 0) {
            return true;
        } else {
            String currentDate = formatDate(billList.get(position));
            String lastDate = formatDate(billList.get(position - 1));
            return !currentDate.equals(lastDate);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Same flow as in MyIncomeActivity, except the payload is a map of bill lists that is
     * flattened and sorted before display.
     */
    private void handleBillsResponse(boolean init, JSONObject response) {
        if (init) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        int code = response.optInt("code", 1);
        if (code == 0) {//正确
            JSONObject dataObject = response.optJSONObject("data");
            if (dataObject != null) {
                DoctorMonthsBills doctorBills = JsonUtils.parseObject(dataObject.toString(), DoctorMonthsBills.class);
                // A payload that cannot be parsed returns here. The animation has already been
                // stopped above.
                if (doctorBills == null) {
                    return;
                }
                showSummary(doctorBills);
                Map<String, List<DoctorBill>> dateMap = doctorBills.getDoctorBillMap();
                // On a refresh, an empty map clears the list so a month with no bills shows no
                // rows. On load-more it changes nothing.
                if (dateMap == null || dateMap.size() == 0) {
                    if (init) {
                        this.billList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                // All map values are merged into one list. The map's own key order does not matter
                // because the list is sorted next.
                List<DoctorBill> bills = new ArrayList<>();
                for (List<DoctorBill> value : dateMap.values()) {
                    bills.addAll(value);
                }
                // newest first
                Collections.sort(bills, (o1, o2) -> {
                    // This is plain string comparison, so rows are ordered by the createTime text.
                    // A null time sorts after all non-null times.
                    String time1 = o1.getCreateTime();
                    String time2 = o2.getCreateTime();
                    if (time1 == null || time2 == null) {
                        return time1 == null ? (time2 == null ? 0 : 1) : -1;
                    }
                    // Swapping the operands reverses natural string order, so text that compares
                    // greater comes first.
                    return time2.compareTo(time1);
                });
                if (init) {
                    this.billList.clear();
                    this.billList.addAll(bills);
                    adapter.notifyDataSetChanged();
                } else {
                    // Only the new page is sorted, then appended after the existing rows. Order
                    // across pages therefore follows the server's paging.
                    int size = bills.size();
                    int currentSize = this.billList.size();
                    this.billList.addAll(bills);
                    adapter.notifyItemRangeInserted(currentSize, size);
                }
            }
        }
    }

    private void handleLoadError(boolean init, VolleyError error) {
        if (init) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
        LogUtils.logMessage("加载医生收入失败" + error);
        ToastUtils.showToast("加载数据失败");
    }

    /**
     * Uses the same session guards as MyIncomeActivity, plus year and month taken from monthBill.
     */
    private void loadBills(int number, boolean init) {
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
        String url = "https://api.example/doctorStatistics/monthsBills";
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        HashMap<String, Object> hashMapParameters = new HashMap<>();
        hashMapParameters.put("doctorId", doctorId);
        hashMapParameters.put("year", monthBill.getYear());
        hashMapParameters.put("month", monthBill.getMonth());
        hashMapParameters.put("number", number);
        hashMapParameters.put("size", 20);
        VolleyRequestManager.getInstance().postJsonWithBody(
                url,
                response -> handleBillsResponse(init, response),
                error -> handleLoadError(init, error),
                hashMapParameters);
    }

    public static void start(Context context, DoctorMonthBill doctorMonthBill) {
        Intent intent = new Intent(context, MyIncomeMonthActivity.class);
        intent.putExtra("DoctorMonthBill", doctorMonthBill);
        context.startActivity(intent);
    }

    /**
     * Titles the header with the selected year and month and shows only the income block. The
     * balance and integral blocks are hidden because this view covers a single month.
     */
    private void showSummary(DoctorMonthsBills doctorBills) {
        if (doctorBills == null) {
            return;
        }
        UiUtils.setTextSafe(monthYearView, monthBill.getYear() + "年" + monthBill.getMonth() + "月");
        UiUtils.setTextSafe(incomeView, CommonUtil.formatCentsToYuan(doctorBills.getTotalMoney()));

        overageLayout.setVisibility(View.GONE);
        incomeLayout.setVisibility(View.VISIBLE);
        integralLayout.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        initViews();
        readIntent();
        // Must follow readIntent, since it reads monthBill's year and month.
        titleView.setText(monthBill.getYear() + "年" + monthBill.getMonth() + "月");
        loadBills(0, true);

    }

    // date part of the create time, used as the section name
    private String formatDate(DoctorBill doctorBill) {
        // A null bill or a blank createTime gives an empty section name, so such rows group
        // together.
        if(doctorBill==null){
            return "";
        }
        String str = doctorBill.getCreateTime();
        if(CommonUtil.isBlank(str)){
            return "";
        }
        // Expects createTime to contain a space. Everything before the last space becomes the
        // section name, so text "A B C" gives "A B".
        int position = str.lastIndexOf(" ");
        return str.substring(0,position);
    }

    /**
     * Reserves a gap above the first row of each date group and a 1px gap under the other rows. It
     * draws gray dividers under the rows and paints a date bar over the list, pinning the topmost
     * bar until the next group pushes it up.
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration {

        private final Paint sectionPaint;
        private final Paint textPaint;
        /**
         * Header height in pixels, converted from 28dp once at construction. It is used both for
         * the reserved gap and for the drawn bar.
         */
        private final int sectionHeight;
        private final Paint dividerPaint;

        public SectionDecoration() {
            sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sectionPaint.setColor(0xffd3d3d3);//分割2

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(0xff000000);
            textPaint.setTextSize(DialogUtil.dpToPx(18));//日期字体大小

            sectionHeight = DialogUtil.dpToPx(28);

            //条目之间的分割线
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.GRAY);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getLayoutManager().getPosition(view);
            if (isSectionStart(position)) {
                outRect.set(0, sectionHeight, 0, 0);
            } else {
                outRect.set(0, 0, 0, 1);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Draws a 1px gray line under every visible child, beneath the rows themselves because
            // this is onDraw.
            final int count = parent.getChildCount();
            for (int layoutPosition = 0; layoutPosition < count; layoutPosition++) {
                final View view = parent.getChildAt(layoutPosition);
                c.drawRect(0, view.getBottom(), parent.getRight(), view.getBottom()+ 1, dividerPaint);
            }

        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int adapterItemCount = state.getItemCount();
            final int childCount = parent.getChildCount();
            final int left = parent.getLeft();
            final int right = parent.getRight();
            String prevGroupName = null;

            for (int adapterItemPosition, i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                adapterItemPosition = parent.getChildAdapterPosition(child);

                // The adapter position indexes billList directly, which relies on billList
                // matching the adapter's data.
                DoctorBill doctorBill = billList.get(adapterItemPosition);
                String groupName = formatDate(doctorBill);

                // Compares with the previous visible child's group. A later visible row of the
                // same date draws nothing more.
                if (TextUtils.equals(prevGroupName, groupName)) {
                    continue;
                }
                prevGroupName = groupName;

                // the sticky header is pushed up by the next section's header
                final int viewBottom = child.getBottom();
                // Pins the header. If sectionHeight is 84px and a child's top is -30, the header's
                // bottom stays at 84, stuck to the top. If the top is 300, the header fills 216 to
                // 300 in the reserved gap.
                final float textY = Math.max(sectionHeight, child.getTop());
                float headerBottom = textY;
                // When the next row starts another date, this group's header cannot extend below
                // this child's bottom. A bottom of 50 moves the header to -34 to 50, so the next
                // header appears to push it up.
                if (adapterItemPosition + 1 < adapterItemCount) {
                    DoctorBill nextDoctorBill = billList.get(adapterItemPosition + 1);
                    String nextGroupName = formatDate(nextDoctorBill);
                    if (!TextUtils.equals(groupName, nextGroupName)) {
                        final float transitionY = viewBottom;
                        if (transitionY < headerBottom) {
                            headerBottom = transitionY;
                        }
                    }
                }
                c.drawRect(0, headerBottom - sectionHeight, right, headerBottom, sectionPaint);
                // The bar spans from x 0 to the list's right edge, but the text starts at the
                // list's left position. The baseline sits half of |ascent + descent| above the
                // bar's bottom edge.
                c.drawText(groupName, left, headerBottom - (Math.abs(textPaint.ascent() + textPaint.descent()) / 2), textPaint);
            }
        }

    }
}
