/*
 * Shows the history of one lab test item as rows of report time and value, with the item's name
 * and reference range in the header. The header comes from the "lisDataBean" extra. The "type",
 * "consultationMode" and "businessType" extras drive a background CdsRequestManager call, and
 * XmlUtil parses its result into LisDataBean values. The adapter is bound to rows before loading
 * starts, so onPostExecute only refills rows and notifies.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个检验指标的历次结果（趋势）：从CDR取该指标的历次数值，按报告时间列出，并标明参考范围。
 * 由检验详情页（LisExamineDetailFragment）点击某一指标打开。
 */
public class ExamineLineChartActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter; only onPostExecute changes it.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examine_line_chart);
        findViewById(R.id.iv_examine_chart_back).setOnClickListener(v -> finish());
        LisDataBean item = (LisDataBean) getIntent().getSerializableExtra("lisDataBean");
        TextView titleView = findViewById(R.id.tv_examine_chart_title);
        TextView referenceView = findViewById(R.id.tv_examine_chart_reference);
        if (item != null) {
            titleView.setText(item.getItemChName());
            // Example: range "3.5-5.5" and unit "mmol/L" display as "3.5-5.5 mmol/L".
            referenceView.setText(item.getResultReference() + " " + item.getResultUnit());
        }
        ListView listView = findViewById(R.id.lv_examine_chart_values);
        // The no-data view appears whenever rows is empty, including after a failed request.
        listView.setEmptyView(findViewById(R.id.tv_examine_chart_no_data));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // consultationMode defaults to 0 and businessType to 2 when the extras are absent.
        loadValues(getIntent().getStringExtra("type"), getIntent().getIntExtra("consultationMode", 0),
                getIntent().getIntExtra("businessType", 2));
    }

    @SuppressLint("StaticFieldLeak")
    private void loadValues(final String testItem, final int consultationMode, final int businessType) {
        new AsyncTask<Void, Void, List<LisDataBean>>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(ExamineLineChartActivity.this);
            }

            @Override
            protected List<LisDataBean> doInBackground(Void... voids) {
                // Runs off the main thread; a null or unsuccessful result returns null, which
                // onPostExecute treats as no data.
                CDSRequestResult result = CdsRequestManager.getInstance().getExamineDetailGraph(testItem, consultationMode, businessType);
                if (result == null || !result.isRequestSuccess()) {
                    return null;
                }
                // The test item code is passed to the parser along with the XML.
                return XmlUtil.parseExamineGraphData(result.getData(), testItem);
            }

            @Override
            protected void onPostExecute(List<LisDataBean> values) {
                // The waiting dialog is dismissed whether or not values arrived.
                DialogUtil.dismissAll();
                // Clearing first keeps only the latest load in the list.
                rows.clear();
                if (values != null) {
                    for (LisDataBean value : values) {
                        // Example row: report time, four spaces, then the value.
                        rows.add(value.getReportTime() + "    " + value.getResultValue());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
