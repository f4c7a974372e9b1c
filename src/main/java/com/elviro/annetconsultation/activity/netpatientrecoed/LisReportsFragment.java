/*
 * Pages lab report summaries for one patient card into the list managed by ListDataFragment and
 * opens the detail sheet when a row is tapped. loadData asks for ten reports per page. The reply
 * is unwrapped and parsed into LisReports, then mergeReports either replaces the list on refresh
 * or appends only reports whose ids are not already present. setParams must run before loading,
 * since patientCardNo goes into every request and patientId is forwarded to the detail sheet.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.bean.szlh.report.LisReports;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LisReportsFragment extends ListDataFragment<LisReports> {
    private String patientCardNo;
    private String patientId;

    private void openReport(List<LisReports> reports, int position) {
        // The position indexes the same list the adapter displays.
        LisReports lisReport = reports.get(position);
        // The detail sheet gets this row's report id together with the patient id stored by
        // setParams.
        LisReportDetailsFragment.show(getActivity(), lisReport.getReportId(), patientId);
    }

    @Override
    protected BaseRecyclerAdapter<LisReports> createAdapter(List<LisReports> reports) {
        // Rows reuse item_drug_detail, whose advice and doctor fields carry the report name, time
        // and department.
        BaseRecyclerAdapter<LisReports> adapter =
                new BaseRecyclerAdapter<LisReports>(R.layout.item_drug_detail, reports) {
            @Override
            public void bindItem (RecyclerView.ViewHolder holder, LisReports lisReports, int position) {
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.tv_advice_name, lisReports.getReportName());
                helper.setText(R.id.tv_advice_time, "报告时间：" + lisReports.getReportTime());
                helper.setText(R.id.tv_doctor_name, "报告科室：" + lisReports.getDepartmentName());
            }
        };
        // The listener holds the list passed in, which mergeReports changes in place, so tapped
        // positions match the rows shown.
        adapter.setOnItemClickListener(pos -> openReport(reports, pos));
        return adapter;
    }

    private void handleReports (boolean isRefresh, List<LisReports> currentReports, JSONObject response) {
        // The refresh indicator stops before the response is inspected, on every outcome.
        stopRefreshing();
        Optional
                .ofNullable(response)
                .filter(json -> json.optInt("code", -1) == 0)
                .map(json -> response.optJSONArray("data"))
                .map(jsonArray -> JsonUtils.<LisReports>parseArray(jsonArray.toString(), LisReports[].class))
                .ifPresentOrElse(newReports -> mergeReports(isRefresh, currentReports, newReports), () -> {
                    ToastUtils.show("加载错误" + response.optString("error"));
                    LogUtils.logMessage(response.toString());
                });
    }

    private void mergeReports (boolean isRefresh, List<LisReports> currentReports, List<LisReports> newReports) {
        // A refresh clears and refills the same list object the adapter holds instead of swapping
        // in a new one.
        if (isRefresh) {
            currentReports.clear();
            currentReports.addAll(newReports);
        } else {
            // Each new report is searched for by reportId with a linear scan and appended only if
            // unseen. Added items are searched too, so repeats within one page are dropped as
            // well; for example, current A, B plus new B, C gives A, B, C.
            for (LisReports item : newReports) {
                int index = 0;
                while (index < currentReports.size()
                        && !Objects.equals(currentReports.get(index).getReportId(),
                                           item.getReportId())) {
                    index++;
                }
                if (currentReports.size() == index) {
                    currentReports.add(item);
                }
            }
        }
        // The whole list is redrawn after either kind of merge.
        adapter.notifyDataSetChanged();
    }

    private void handleError (VolleyError requestError) {
        // A network error also stops refreshing, then logs and shows a generic toast.
        stopRefreshing();
        LogUtils.logMessage("请求错误" + requestError);
        ToastUtils.show("加载错误，请稍后再试");
    }

    @Override
    protected void loadData (boolean isRefresh, List<LisReports> currentReports) {
        Map<String, Object> params = new HashMap<>();
        params.put("patientCardNo", patientCardNo);
        Map<String, Object> page = new HashMap<>();
        // Refresh asks for page 0; otherwise the page is the loaded count divided by ten with
        // integer division. For example, 20 loaded asks for page 2, and 25 also asks for page 2,
        // whose repeats mergeReports then drops.
        page.put("number", isRefresh ? 0 : currentReports.size() / 10);
        page.put("size", 10);
        params.put("page", page);
        VolleyRequestManager.getInstance().postJsonWithBody(
                "https://api.example/szlh/report/getLisReports",
                response -> handleReports(isRefresh, currentReports, response),
                requestError -> handleError(requestError),
                params);
    }

    public void setParams (String patientCardNo, String patientId) {
        // Only stores the ids; no request is sent here.
        this.patientCardNo = patientCardNo;
        this.patientId = patientId;
    }
}
