/*
 * A full-screen landscape activity that receives a list of ThreeSingle records through its intent.
 * It turns them into chart entries that plot temperature against sequence index. onCreate sets the
 * window flags and orientation and inflates the layout. It then runs parseSingles, which reads the
 * extra and builds the entries, and then initViews, which wires the back button.
 */
package com.elviro.annetconsultation.activity.threesingle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ThreeSingle;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ThreeSingleActivity extends MVPBaseActivity<Object, Object> implements BaseView {

    /**
     * Both stay null when the intent lacks the extra. entries can be shorter than singles, because
     * bad records are skipped.
     */
    private ArrayList<ThreeSingle> singles;
    private ArrayList<Entry> entries;

    private void parseSingles() {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("threeSingleList");
            if (serializable != null) {
                // Unchecked cast: the extra must be the ArrayList that start puts there.
                singles = (ArrayList<ThreeSingle>) serializable;

                entries = new ArrayList<>();
                for (ThreeSingle single : singles) {
                    // An unparsable temperature or a null date skips the record silently. entries
                    // holds only records where both values were read, each placed at its index.
                    try {
                        float temperature = Float.parseFloat(single.getmTep());
                        // The parsed date is only checked for null. Entry positions come from list
                        // order, not from the date.
                        Date date = CommonUtil.parseDateTime(single.getRecordDate());
                        if (date != null) {
                            // Example: temperatures "36.5", "x" and "37.0", all with valid dates,
                            // give entries (36.5, 0) and (37.0, 1). The index closes the gap left
                            // by the skipped record.
                            entries.add(new Entry(temperature, entries.size()));
                        }
                    } catch (Exception e) {}
                }
            }
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        TextView tv_title = findViewById(R.id.tv_title);
        LineChart line_chart = findViewById(R.id.line_chart);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added here, unlike TextDialogActivity.start, so the context
     * passed in should be an Activity.
     */
    public static void start(Context context, ArrayList<ThreeSingle> list) {
        Intent intent = new Intent(context, ThreeSingleActivity.class);
        intent.putExtra("threeSingleList", list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_three_single);
        // Runs after setContentView and before initViews, so singles and entries are ready when
        // the views are set up.
        parseSingles();

        initViews();
    }
}
