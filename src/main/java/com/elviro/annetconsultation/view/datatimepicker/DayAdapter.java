/*
 * Fills one month as a seven-column grid that starts on Sunday, with blank cells before the 1st.
 * Each cell's style and click depend on three things: the owning MonthAdapter's selected date, the
 * allowed-date list fetched from it, and today's date from nowCalendar. A tap on a day reports it
 * through the MonthAdapter's OnDayClickListener. For an allowed day it also stores the day as the
 * selection and redraws every month page.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ClassName : DayAdapter
 * Description : 每月的数据
 */
public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    /**
     * Holds day 1 of the month being shown, set by setData.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Calendar nowCalendar;

    private final WeakReference<MonthAdapter> dateAdapter;


    DayAdapter(Calendar nowCalendar, MonthAdapter monthAdapter) {
        this.nowCalendar = nowCalendar;
        this.dateAdapter = new WeakReference<>(monthAdapter);
    }

    private List<Date> allowedAppointmentList;

    /**
     * MonthAdapter passes day 1, so DAY_OF_WEEK below is the weekday of the 1st.
     */
    void setData(int y, int m, int d) {
        calendar.set(y, m, d);
        notifyDataSetChanged();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_data_time_picker_item_day, parent, false);
        return new DayViewHolder(root);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        //将一个月calendar内的时间割裂到一周情况，所以有第一周和最后一周，日期不足一行需要隐藏
        int day = position - calendar.get(Calendar.DAY_OF_WEEK) + 2;
        if (day <= 0) {
            holder.tv_day.setText("");
        } else {
            holder.tv_day.setText(day + "");
        }

        boolean isSetColor = false;
        // 判断是否是选中项
        MonthAdapter monthAdapter = dateAdapter.get();
        if (monthAdapter != null) {
            Calendar selectDate = monthAdapter.getSelectDate();
            if (selectDate != null && selectDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && selectDate.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && selectDate.get(Calendar.DAY_OF_MONTH) == day) {
                //选中这一天
                holder.tv_day.setBackgroundResource(R.drawable.shape_select_time);
                isSetColor = true;

            }

        }

        if (!isSetColor) {
            // 没有设置
            holder.tv_day.setBackgroundColor(Color.WHITE);
        }

        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);


        // Blank cells pass a day of zero or less, which matches no allowed date, so they are drawn
        // as unavailable.
        boolean isEffectiveTime = isAllowedTime(y, m, day);

        if (isEffectiveTime) {
            holder.tv_day.setTextColor(0xDE000000);
        } else {
            holder.tv_day.setTextColor(0x33000000);
        }


        // The colour checks run in this order so today's blue overrides availability and the
        // selection's white overrides both.
        int nowY = nowCalendar.get(Calendar.YEAR);
        int nowM = nowCalendar.get(Calendar.MONTH);
        int nowD = nowCalendar.get(Calendar.DAY_OF_MONTH);

        if (y == nowY && m == nowM && day == nowD) {
            // 当天
            holder.tv_day.setTextColor(0xDE0099EE);

        }

        if (isSetColor) {
            holder.tv_day.setTextColor(0xFFFFFFFF);

        }

        holder.itemView.setOnClickListener(v -> {
            if (dateAdapter != null) {
                MonthAdapter monthAdapter1 = dateAdapter.get();
                if (monthAdapter1 != null) {
                    OnDayClickListener onDayClickListener = monthAdapter1.getOnDayClickListener();
                    // A fresh Calendar keeps the current time of day; only year, month and day are
                    // replaced.
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(y, m, day);
                    if (onDayClickListener != null) {
                        onDayClickListener.onItemClick(isEffectiveTime, calendar1.getTime());
                    }

                    if (isEffectiveTime) {
                        // 有效时间
                        monthAdapter1.setSelectDate(calendar1);
                        monthAdapter1.notifyDataSetChanged();
                    }



                }
            }
        });

    }

    /**
     * 判断时间是否可用
     */
    private boolean isAllowedTime(int y, int m, int d) {
        // Days before today, as captured in nowCalendar, are rejected; later days must also appear
        // in the allowed list, matched by year, month and day only.
        int nowY = nowCalendar.get(Calendar.YEAR);
        int nowM = nowCalendar.get(Calendar.MONTH);
        int nowD = nowCalendar.get(Calendar.DAY_OF_MONTH);

        // 通过年来计算
        if (y < nowY) {
            return false;
        }

        if (y == nowY) {// 需要进一步判定月
            if (m < nowM) {

                return false;
            }
            if (m == nowM) {// 需要进一步判定是否在天之后
                if (d < nowD) {
                    return false;
                }

            }

        }
        //  判断是否需要预约

        List<Date> timeList = getAllowedAppointmentList();
        // No list from MonthAdapter means no day is available.
        if (timeList == null) {
            return false;
        }

        Calendar calendar1 = Calendar.getInstance();
        for (Date date : timeList) {
            calendar1.setTime(date);

            int year1 = calendar1.get(Calendar.YEAR);
            int month1 = calendar1.get(Calendar.MONTH);
            int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
            if (year1 == y && (m == month1) && d == day1) {
                // 存在可用时间
                return true;
            }


        }

        return false;
    }

    private List<Date> getAllowedAppointmentList() {
        // The first non-null list is cached; a list set on MonthAdapter later is not seen by this
        // adapter.
        if (allowedAppointmentList == null) {
            MonthAdapter monthAdapter = dateAdapter.get();
            if (monthAdapter != null) {
                List<Date> allowedAppointment = monthAdapter.getAllowedAppointment();
                if (allowedAppointment != null) {
                    this.allowedAppointmentList = allowedAppointment;

                }
            }
        }

        return this.allowedAppointmentList;
    }

    @Override
    public int getItemCount() {
        // Leading blanks plus the month's days: a 31-day month starting on Wednesday needs 3 + 31
        // = 34 cells.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        TextView tv_day;

        DayViewHolder(View itemView) {
            super(itemView);
            tv_day = itemView.findViewById(R.id.tv_day);
        }
    }
}
