package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Date;

/**
 * The app's date and time picker: the picker library's TimePickerView with the names the screens
 * use for the year range and the shown date, and a text size for the wheels.
 */
public class DatePickerDialog extends TimePickerView {

    public DatePickerDialog(Context context, Type type) {
        super(context, type);
    }

    public void setYearRange(int startYear, int endYear) {
        setRange(startYear, endYear);
    }

    public void setDate(Date date) {
        setTime(date);
    }

    /** 滚轮文字大小（sp） */
    public void setTextSize(int sp) {
        applyTextSize(wheels, sp);
    }

    private static void applyTextSize(View view, int sp) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextSize(group.getChildAt(i), sp);
            }
        }
    }
}
