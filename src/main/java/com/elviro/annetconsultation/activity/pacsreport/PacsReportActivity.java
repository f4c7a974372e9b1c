/*
 * Fills a list with exam report summaries. When one is tapped, it returns that report's exam
 * description as "conclusion" and its image description as "report" with RESULT_OK, then closes.
 */
package com.elviro.annetconsultation.activity.pacsreport;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.PacsSummaryAdapter;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.data.PatientConsultationData;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入检查报告：列出会诊患者的检查报告，选中一份后把"检查结论"和"检查所见"交回写会诊报告页。
 */
public class PacsReportActivity extends MVPBaseActivity<PacsReportContract.View, PacsReportPresenter>
        implements PacsReportContract.View {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacs_report);
        findViewById(R.id.iv_pacs_report_back).setOnClickListener(v -> finish());
        final List<PacsSummaryBean> reports = new ArrayList<>();
        // ReadData reads the summaries of the focus patient only; a consultation's are parsed the same way
        List<PacsSummaryBean> read = getIntent().getIntExtra("consultationMode", 1) == 1
                ? StringUtil.sortImageBeanByTime(XmlUtil.parseXML2PacsSummaryBean(PatientConsultationData.getPatientPacsReport()))
                : ReadData.getInstance().getPacsSummaryBeans(0);
        // consultationMode defaults to 1, which parses the patient consultation XML and sorts it
        // by time. Any other value reads ReadData's summaries at index 0. A null result leaves the
        // list empty, so the empty view shows.
        if (read != null) {
            reports.addAll(read);
        }
        ListView listView = findViewById(R.id.lv_pacs_report);
        listView.setEmptyView(findViewById(R.id.tv_pacs_report_no_data));
        listView.setAdapter(new PacsSummaryAdapter(this, reports, R.layout.item_summary_image_conclusion));
        // The tapped position indexes the same list the adapter shows. The caller only receives
        // the extras if it started this screen for a result.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PacsSummaryBean report = reports.get(position);
            Intent data = new Intent();
            data.putExtra("conclusion", report.getExamDesc());
            data.putExtra("report", report.getImageDesc());
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
