/*
 * Shows a bottom-anchored dialog with a 24-hour TimePicker and hands the chosen time to a callback
 * that decides whether the dialog closes. show() reuses the fragment under a tag, passes the
 * initial time as arguments and applies it to the picker. The picker can only receive it once
 * onCreateView has inflated the view. The hour and minute fields follow picker changes and go to
 * the listener on confirm.
 */
package com.elviro.annetconsultation.activity.netservicesettings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.hospital.szykyy.R;

/**
 * 时间选择
 */
public class TimePickerFragment extends BaseFullScreenDialogFragment {

    private static final String hourKey = "HourKey";
    private static final String minuteKey = "MinuteKey";

    private View contentView;

    private int hour, minute;

    private TimePicker timePicker;

    private OnTimeSetListener timeSetListener;


    /**
     * Looking the fragment up by tag lets repeated calls reuse one instance. Arguments and
     * listener are replaced on each call, so the latest caller's time and callback apply. An
     * already-added fragment is not shown again; it only receives the new time through
     * applyArgumentsToPicker.
     */
    public static TimePickerFragment show(FragmentManager fragmentManager, String tag, int hour, int minute, OnTimeSetListener timeSetListener) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new TimePickerFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(hourKey, hour);
        bundle.putInt(minuteKey, minute);
        fragment.setArguments(bundle);
        TimePickerFragment realFragment = (TimePickerFragment) fragment;
        realFragment.applyArgumentsToPicker();
        realFragment.setOnTimeSetListener(timeSetListener);
        if (!realFragment.isAdded()) {
            realFragment.show(fragmentManager, tag);
        }
        return realFragment;
    }

    /**
     * Does nothing until the view has been inflated; onCreateView calls it again at that point. An
     * hour outside 0-23 or a minute outside 0-59, such as -1 from unparsable text, leaves the
     * picker's time as it is. Both values are then read back from the picker, so confirm reports
     * exactly what is displayed.
     */
    private void applyArgumentsToPicker() {
        if (contentView != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                hour = bundle.getInt(hourKey, 0);
                minute = bundle.getInt(minuteKey, 0);
                if (hour >= 0 && hour < 24) {
                    timePicker.setCurrentHour(hour);
                }
                if (minute >= 0 && minute < 60) {
                    timePicker.setCurrentMinute(minute);
                }
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
            }
        }
    }

    private void bindViews(View contentView) {
        contentView.findViewById(R.id.iv_back).setOnClickListener(this::onCloseClick);
        contentView.findViewById(R.id.tv_ok).setOnClickListener(this::onConfirmClick);
        timePicker = contentView.findViewById(R.id.time_picker);
        // 24-hour mode keeps hourOfDay in 0-23, matching the HH:mm text the caller formats.
        timePicker.setIs24HourView(true);

        timePicker.setOnTimeChangedListener(this::onTimeChanged);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        confirmTime();
    }

    /**
     * Keeps the fields in step with the picker, so confirm can hand them over without reading the
     * picker.
     */
    private void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
    }

    /**
     * Dismisses only when the listener returns true; false keeps the dialog open for another pick,
     * and with no listener set confirm does nothing.
     */
    private void confirmTime() {
        if (timeSetListener != null) {
            if (timeSetListener.onTimeSet(hour, minute)) {
                this.dismiss();
            }
        }
    }

    public void setOnTimeSetListener(OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A full-width panel pinned to the bottom.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a reused fragment keeps its picker and click listeners
        // instead of inflating again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_time_picker, container, false);
            bindViews(contentView);
            applyArgumentsToPicker();
        }
        return contentView;
    }

    public interface OnTimeSetListener {
        /**
         * 用户选择
         *
         * @param hourOfDay 时
         * @param minute    分
         * @return 返回true则关闭Dialog
         */
        boolean onTimeSet(int hourOfDay, int minute);
    }


}
