/*
 * Pages through months with a nearly endless list: the middle position stands for the month of
 * nowDate, and each step away adds or subtracts one month. Every page holds a DayAdapter grid that
 * points back to this adapter. This adapter keeps the allowed dates, the day click listener and
 * the one selected date shared by all pages.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ClassName : MonthAdapter
 * Description : 横向日期滑动选择器
 */
public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {

    /**
     * 当前时间
     */
    private final Date nowDate = new Date();


    /**
     * 所有允许预约的日期
     */
    private List<Date> allowedAppointment;


    private OnDayClickListener onDayClickListener;

    /**
     * 当前选中的日期
     */
    private Calendar selectDate;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_data_time_picker_item_data, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Integer.MAX_VALUE / 2 is 1073741823, so position 1073741824 gives an offset of 1 and
        // shows the month after nowDate's.
        int i = position - (Integer.MAX_VALUE / 2);//与中间的距离
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        calendar.add(Calendar.MONTH, i);

        String show = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
        holder.tv_month.setText(show);
        // Day 1 is passed so DayAdapter can read the weekday of the 1st for its grid layout.
        holder.adapter.setData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    @Override
    public int getItemCount() {
        // The count is the largest int, so scrolling never reaches an end in practice.
        return Integer.MAX_VALUE;
    }

    public void setAllowedAppointment(List<Date> allowedAppointment) {
        this.allowedAppointment = allowedAppointment;
    }

    public List<Date> getAllowedAppointment() {
        return allowedAppointment;
    }


    public OnDayClickListener getOnDayClickListener() {
        return onDayClickListener;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public Calendar getSelectDate() {
        return selectDate;
    }

    // 设置选中项
    public void setSelectDate(Calendar selectDate) {
        this.selectDate = selectDate;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_month;
        DayAdapter adapter;
        RecyclerView rv_days;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_month = itemView.findViewById(R.id.tv_month);

            rv_days = itemView.findViewById(R.id.rv_days);
            // Seven columns, one per weekday, matching DayAdapter's Sunday-first cell numbering.
            rv_days.setLayoutManager(new GridLayoutManager(rv_days.getContext(), 7));
            rv_days.setHasFixedSize(true);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(nowDate);

            // Each page gets its own DayAdapter, which is reused as the holder is rebound to other
            // months and keeps only a weak reference to this adapter.
            adapter = new DayAdapter(calendar, MonthAdapter.this);
            rv_days.setAdapter(adapter);

        }
    }
}
