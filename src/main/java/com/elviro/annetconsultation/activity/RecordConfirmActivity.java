/*
 * Lets the user pick, from five fixed choices, how long a shared record stays viewable. onCreate
 * builds a single-choice list from string resources and preselects the caller's "selectedTime".
 * Tapping the confirm text returns the chosen label with result code 400.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.Arrays;
import java.util.List;

/**
 * 病历有效时间：选择专家可看病历的时长（24小时至30天），“确定”返回（结果码400，extra "selectTime" 所选时长、
 * "confirm" true、"shareRecordToken"）
 */
public class RecordConfirmActivity extends BaseActivity implements View.OnClickListener {

    private static final int RESULT_CODE = 400;

    private ListView timeList;
    private List<String> times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_confirm);
        initHeadView();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(rightText, getString(R.string.annet_ok));
        rightText.setOnClickListener(this);
        UiUtils.setTextSafe(titleView, getString(R.string.medical_power_time_title));
        // The result carries the displayed label itself, not an index or a numeric duration.
        times = Arrays.asList(getString(R.string.select_24_hours), getString(R.string.select_48_hours),
                getString(R.string.select_72_hours), getString(R.string.select_seven_days),
                getString(R.string.select_thirty_days));
        timeList = findViewById(R.id.lv_record_time);
        timeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, times));
        String selected = getIntent().getStringExtra("selectedTime");
        // The caller's value is trimmed before matching. For example, the seven-day label wrapped
        // in spaces matches index 3, while null or an unknown label falls back to the last item,
        // the thirty-day choice.
        int index = selected == null ? -1 : times.indexOf(selected.trim());
        timeList.setItemChecked(index < 0 ? times.size() - 1 : index, true);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == rightText) {
            int position = timeList.getCheckedItemPosition();
            // When no row is checked, getCheckedItemPosition gives a negative value, and the page
            // neither sets a result nor closes.
            if (position < 0) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("selectTime", times.get(position));
            data.putExtra("confirm", true);
            data.putExtra("shareRecordToken", "");
            setResult(RESULT_CODE, data);
            finish();
        }
    }
}
