/*
 * Shows a physical examination report in a full-height bottom sheet. The report id arrives through
 * setReportId, and loadReport posts it to the server. onReportLoaded parses the returned data into
 * report and calls bindReport, which fills the summary, advice, doctor and date texts and hands
 * the items grouped by department to ReportAdapter. bindReport also runs on every onCreateView, so
 * a recreated view shows a report that was already loaded.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationchat.report.ReportAdapter;
import com.elviro.annetconsultation.bean.physical.PhysicalExaminationReport;
import com.elviro.annetconsultation.bean.physical.ReportItem;
import com.elviro.annetconsultation.fragment.fullbottomsheet.BaseFullBottomSheetFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class PhysicalExaminationReportFragment extends BaseFullBottomSheetFragment {
    private View rootView;
    private String reportId;
    private TextView summaryText;
    private TextView suggestText;
    private ReportAdapter reportAdapter;
    private TextView reportDoctorText;
    private TextView reportDateText;

    /**
     * Stays null until a successful response is parsed, and bindReport does nothing while it is
     * null.
     */
    private PhysicalExaminationReport report;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, view lookup and the first load happen once; later calls reuse rootView and
        // only bind the data again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_physical_examination_report, container, false);
            initViews(rootView);
            loadReport();
        }
        bindReport();
        return rootView;
    }


    private void bindReport() {
        if (report == null) {
            return;
        }
        // Each summary field is looked up by its item name, and a missing item leaves that text
        // unchanged.
        ReportItem fieldItem = report.getSummaryItemByItemName("体检汇总");
        if (fieldItem != null) {
            UiUtils.setTextSafe(summaryText, fieldItem.getItemValue());
        }
        fieldItem = report.getSummaryItemByItemName("次要问题及健康指导");
        if (fieldItem != null) {
            UiUtils.setTextSafe(suggestText, fieldItem.getItemValue());
        }
        fieldItem = report.getSummaryItemByItemName("医生");
        if (fieldItem != null) {
            UiUtils.setTextSafe(reportDoctorText, fieldItem.getItemValue());
        }
        fieldItem = report.getSummaryItemByItemName("日期");
        if (fieldItem != null) {
            UiUtils.setTextSafe(reportDateText, fieldItem.getItemValue());
        }
        // The adapter gets the department map as is; a LinkedHashMap keeps the departments in the
        // order they were parsed.
        LinkedHashMap<String, List<ReportItem>> reportItems = report.getCheckdept();
        if (reportItems != null) {
            reportAdapter.setReports(reportItems);
        }
    }
    private void initViews(View rootView) {
        View closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this::onCloseClick);
        summaryText = rootView.findViewById(R.id.tv_summary);
        suggestText = rootView.findViewById(R.id.tv_suggest);
        reportDoctorText = rootView.findViewById(R.id.tv_report_doctor);
        reportDateText = rootView.findViewById(R.id.tv_report_date);
        ExpandableListView elv = rootView.findViewById(R.id.elv_report);
        // The adapter is created here, before loadReport, so bindReport always has one to fill.
        elv.setAdapter(reportAdapter = new ReportAdapter());
        // Removes the default expand arrow from the groups.
        elv.setGroupIndicator(null);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onReportLoaded(JSONObject response) {
        DialogUtil.dismissLoading();
        // A missing code counts as -1, so only code 0 with a data object is a success. Anything
        // else shows the response's "error" text, for example {"code":1,"error":"x"} shows x, or a
        // default message when that text is absent.
        if (response.optInt("code", -1) == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                report = JsonUtils.parseObject(data.toString(), PhysicalExaminationReport.class);
                bindReport();
                return;
            }
        }
        ToastUtils.show(response.optString("error", "请求数据错误"));
        LogUtils.debug(response);
    }

    private void loadReport() {
        // Without a report id no request is sent; a later setReportId call sends it once the view
        // exists.
        if (reportId == null) {
            return;
        }

        // The loading dialog is closed in both the success and the error callbacks.
        DialogUtil.showLoading(getActivity());

        VolleyRequestManager.getInstance().postJsonWithFormBody(
                "https://hospital.example/szlh/report/getPhysicalDetailsNew",
                this::onReportLoaded,
                error -> {
                    DialogUtil.dismissLoading();
                    ToastUtils.show("加载体检报告详情失败");
                    LogUtils.handleVolleyError(error);
                },
                reportId);
    }

    /**
     * Called before the view exists, it only stores the id, and the first onCreateView loads the
     * report; called afterwards, it loads at once.
     */
    public void setReportId(String reportId) {
        this.reportId = reportId;
        if (rootView != null) {
            loadReport();
        }
    }
}
