/*
 * Bottom popup that first shows a calendar of bookable days and, after a valid day is tapped, a
 * list of that day's shifts to pick and confirm. setTimeData stores a map keyed by yyyy-MM-dd
 * strings; its keys become the calendar's allowed dates, and its values feed TimeAdapter when a
 * day is chosen. The confirm button passes the adapter's selected shift to ConfirmTimeListener.
 * show dims the host activity's window and dismiss restores it.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;
import com.elviro.annetconsultation.tools.CommandTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * ClassName : DataAndTimePopupWindow
 * Description : 日期和时间选择器
 */
public class DataAndTimePopupWindow extends PopupWindow {

    private Activity mActivity;
    private View mRootView;

    private TextView tv_tip_date;//日期

    private TextView tv_title_tip;
    private ImageView iv_close;

    private AnnetDatePicker date_date_picker;

    private LinearLayout ll_time_picker;
    private RecyclerView rv_time_picker;
    private Button btn_confirm;

    private TimeAdapter timeAdapter;


    /**
     * 所有时间信息
     */
    private HashMap<String, List<ScheduledShift>> timeMap;

    public DataAndTimePopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own sizing is replaced by the width and
        // height set in initPopupWindow.
        mRootView = inflater.inflate(R.layout.layout_date_time_select, null);

        initView(mRootView);
        setContentView(mRootView);
        initPopupWindow();

    }

    private void initView(View view) {
        tv_tip_date = view.findViewById(R.id.tv_tip_date);
        // Tapping the date header goes back from the shift list to the calendar.
        tv_tip_date.setOnClickListener(v -> {
            date_date_picker.setVisibility(View.VISIBLE);
            ll_time_picker.setVisibility(View.GONE);

        });

        tv_title_tip = view.findViewById(R.id.tv_title_tip);

        iv_close = view.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(v -> {
            this.dismiss();
        });

        // ---------------日期选择器
        date_date_picker = view.findViewById(R.id.date_date_picker);
        date_date_picker.setVisibility(View.VISIBLE);

        // Only allowed days move on to the shift step; taps on other days are ignored here.
        date_date_picker.setOnDayClickListener((isAllowed, date) -> {
            if (isAllowed) {
                //点击有效日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                String selectDay = sdf.format(date);

                tv_tip_date.setText(selectDay);
                date_date_picker.setVisibility(View.GONE);
                ll_time_picker.setVisibility(View.VISIBLE);

                // 更新时间列表
                if (timeMap != null) {
                    // A day missing from the map yields null, which TimeAdapter treats as an empty
                    // list.
                    List<ScheduledShift> timeList = timeMap.get(selectDay);
                    timeAdapter.setTimeList(timeList);
                    timeAdapter.notifyDataSetChanged();
                }

            }
        });

        ll_time_picker = view.findViewById(R.id.ll_time_picker);
        ll_time_picker.setVisibility(View.GONE);

        rv_time_picker = view.findViewById(R.id.rv_time_picker);
        rv_time_picker.setLayoutManager(new LinearLayoutManager(mActivity));
        timeAdapter = new TimeAdapter();
        rv_time_picker.setAdapter(timeAdapter);

        btn_confirm = view.findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(v -> {
            // 确认；
            confirmTime();
        });
    }

    /**
     * Passes null when no shift has been tapped; the popup stays open either way.
     */
    private void confirmTime() {
        ScheduledShift scheduledShift = timeAdapter.getSelectDate();
        if (confirmTimeListener != null) {
            confirmTimeListener.onConfirm(scheduledShift);
        }


    }


    public interface ConfirmTimeListener {
        void onConfirm(ScheduledShift timeInfo);
    }

    private ConfirmTimeListener confirmTimeListener;

    public void setConfirmTimeListener(ConfirmTimeListener confirmTimeListener) {
        this.confirmTimeListener = confirmTimeListener;
    }

    /**
     * Full screen width and a fixed height of 370 dp converted to pixels.
     */
    private void initPopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //设置窗口的大小
        this.setWidth(screenWidth);
        this.setHeight(CommandTools.dip2px(370));
        //设置窗口是否可以获取焦点
        this.setFocusable(true);

        //设置窗口的点击外部是否会被取消
        this.setOutsideTouchable(false);
        //设置窗口的背景
        this.setBackgroundDrawable(new ColorDrawable());
        // This later call overrides the false set above, so a touch outside the popup dismisses
        // it.
        this.setOutsideTouchable(true);//设置选择器外部点击关闭选择器。
        this.setAnimationStyle(R.style.AnimUp);//动画
    }

    public void setTimeData(HashMap<String, List<ScheduledShift>> timeMap) {
        // The map is stored before the empty check, so a null or empty map clears shift lookups
        // but leaves the calendar's previous allowed days untouched.
        this.timeMap = timeMap;
        if (timeMap == null || timeMap.size() == 0) {
            return;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

        Set<String> nowTime = timeMap.keySet();

        ArrayList<Date> timeList = new ArrayList<>();
        for (String day : nowTime) {
            // Blank keys and keys that fail to parse are skipped, so they never become selectable
            // days.
            if (day == null || day.isEmpty()) {
                continue;
            }
            try {
                timeList.add(simpleDateFormat.parse(day));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        date_date_picker.setAppointmentAllowed(timeList);
    }


    public void show() {
        // Anchored to the bottom of the activity's decor view; each show restarts at the calendar
        // step and dims the activity window to 30% opacity.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        date_date_picker.setVisibility(View.VISIBLE);
        ll_time_picker.setVisibility(View.GONE);
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 0.3f;
        mActivity.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        // Restores full opacity for every dismissal routed through this method, including the
        // close icon.
        super.dismiss();
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 1f;
        mActivity.getWindow().setAttributes(params);
    }
}
