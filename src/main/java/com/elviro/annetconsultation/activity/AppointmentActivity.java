/*
 * Shows a date picker and a time picker and copies the selected date and time into two text
 * labels. initViews fills both labels from the current time. The picker listeners then rewrite the
 * labels on each change. The confirm and close controls both show a toast and finish the activity.
 * Neither one returns the selection to the caller.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.Calendar;

public class AppointmentActivity extends BaseActivity implements View.OnClickListener {

    private TextView defineView;
    private ImageView closeView;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView timeView;
    private TextView dateView;

    private void initViews() {
        timeView = (TextView) findViewById(R.id.tv_appointment_time);
        dateView = (TextView) findViewById(R.id.tv_appointment_date);
        defineView = (TextView) findViewById(R.id.tv_appointment_define);
        closeView = (ImageView) findViewById(R.id.iv_appointment_close_black);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);


        defineView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        Calendar calender = Calendar.getInstance();
        final int year = calender.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why one is added when formatting here and in
        // onDateChanged. For example, March is 2 and is shown as 3月.
        final int month = calender.get(Calendar.MONTH);
        final int day = calender.get(Calendar.DAY_OF_MONTH);
        final int hour = calender.get(Calendar.HOUR_OF_DAY);
        final int minute = calender.get(Calendar.MINUTE);
        dateView.setText(year + "年" + (month + 1) + "月" + day + "日");

        timePicker.getContext();
        // Minutes are not zero-padded, so 9:05 is shown as "9:5". The listener below uses the same
        // format.
        timeView.setText(hour + ":" + minute);

        // A single call both sets the picker to today and registers the listener. The listener
        // fires only on later changes, which is why the label is filled by hand just above.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(
                    DatePicker view, int year, int monthOfYear,int dayOfMonth) {

                dateView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
            }
        });


        // hourOfDay runs from 0 to 23, so the label uses 24-hour values whatever the picker
        // displays.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                timeView.setText(hourOfDay+":"+minute);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_appointment_define:
                ToastUtils.showToast("点击确定");
                // No setResult call comes first, so the caller receives the default
                // RESULT_CANCELED. The close branch behaves the same way.
                finish();
                break;
            case R.id.iv_appointment_close_black:
                ToastUtils.showToast("点击取消");
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain every id looked up in initViews, because the casts and listener
        // calls there assume the views exist.
        setContentView(R.layout.view_time_picker);

        initViews();

    }
}
