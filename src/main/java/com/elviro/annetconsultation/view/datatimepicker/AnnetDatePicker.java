/*
 * Shows MonthAdapter's months in a horizontal list that snaps one page at a time, forwarding the
 * day-click listener and the allowed days to the adapter.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.Date;
import java.util.List;

/**
 * A calendar that pages sideways month by month, starting at this month ({@link MonthAdapter});
 * only the days given as allowed can be picked.
 */
public class AnnetDatePicker extends RecyclerView {

    private final MonthAdapter monthAdapter = new MonthAdapter();

    public AnnetDatePicker(Context context) {
        this(context, null);
    }

    public AnnetDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper makes each fling stop on a single month.
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(monthAdapter);
        // Starts at position Integer.MAX_VALUE / 2, which is 1073741823; which month that position
        // shows is decided by MonthAdapter.
        scrollToPosition(Integer.MAX_VALUE / 2);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        monthAdapter.setOnDayClickListener(listener);
    }

    /** 可预约的日期 */
    public void setAppointmentAllowed(List<Date> allowed) {
        monthAdapter.setAllowedAppointment(allowed);
        // The full refresh redraws the months already shown with the new allowed days.
        monthAdapter.notifyDataSetChanged();
    }
}
