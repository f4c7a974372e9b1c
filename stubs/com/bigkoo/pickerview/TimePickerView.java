// Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview; jcenter-only, served by no registry): the 2.x
// constructor API the app calls, on the platform NumberPicker in a bottom dialog.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {
    public enum Type { ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Calendar calendar = Calendar.getInstance();
    private final List<NumberPicker> pickers = new ArrayList<>();
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        boolean all = type == Type.ALL;
        year = all || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH ? wheel(1900, 2100) : null;
        month = type != Type.HOURS_MINS ? wheel(1, 12) : null;
        day = type != Type.HOURS_MINS && type != Type.YEAR_MONTH ? wheel(1, 31) : null;
        hour = all || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN ? wheel(0, 23) : null;
        minute = hour != null ? wheel(0, 59) : null;
        if (year != null) {
            year.setOnValueChangedListener((p, o, n) -> fitDays());
        }
        if (month != null) {
            month.setOnValueChangedListener((p, o, n) -> fitDays());
        }
        setTime(calendar.getTime());
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(p);
        pickers.add(p);
        return p;
    }

    /** Keeps the day wheel within the picked month's length. */
    private void fitDays() {
        if (day == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year != null ? year.getValue() : calendar.get(Calendar.YEAR), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setRange(int startYear, int endYear) {
        if (year != null) {
            year.setMinValue(startYear);
            year.setMaxValue(endYear);
        }
        int y = Math.max(startYear, Math.min(endYear, calendar.get(Calendar.YEAR)));
        calendar.set(Calendar.YEAR, y);
    }

    public void setTime(Date date) {
        calendar.setTime(date == null ? new Date() : date);
        if (year != null) {
            year.setValue(calendar.get(Calendar.YEAR));
        }
        if (month != null) {
            month.setValue(calendar.get(Calendar.MONTH) + 1);
        }
        fitDays();
        if (day != null) {
            day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (hour != null) {
            hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            minute.setValue(calendar.get(Calendar.MINUTE));
        }
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker p : pickers) {
            p.setWrapSelectorWheel(cyclic);
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSubmit() {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (year != null) {
            c.set(Calendar.YEAR, year.getValue());
        }
        if (month != null) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, month.getValue() - 1);
        }
        if (day != null) {
            c.set(Calendar.DAY_OF_MONTH, day.getValue());
        }
        if (hour != null) {
            c.set(Calendar.HOUR_OF_DAY, hour.getValue());
            c.set(Calendar.MINUTE, minute.getValue());
        }
        if (listener != null) {
            listener.onTimeSelect(c.getTime());
        }
    }
}
