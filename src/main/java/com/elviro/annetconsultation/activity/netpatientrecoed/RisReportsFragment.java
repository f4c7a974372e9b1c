/*
 * Lists a patient's imaging reports in pages of 10, relying on ListDataFragment for the shared
 * data list, the adapter field and stopRefreshing. loadData posts the card number with a page
 * index. handleReportsResponse then parses the reply, and mergeReports either replaces the list or
 * appends new entries before refreshing the adapter. Tapping a row opens the detail screen with
 * that report's ids and the stored patient id.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.bean.szlh.report.RisReports;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class RisReportsFragment extends ListDataFragment<RisReports> {
  private String patientCardNo;
  private String patientId;

  /**
   * adapterPosition indexes the same list the adapter displays, so it refers to the row that was
   * tapped.
   */
  private void openReportDetail(List<RisReports> data, int adapterPosition) {
    RisReports reports = data.get(adapterPosition);
    RisReportDetailsActivity.start(
        getActivity(), reports.getReportId(), reports.getReportNo(), patientId);
  }

  /**
   * Appending compares reportId with Objects.equals, so a page that overlaps rows already shown
   * adds nothing twice; two null ids also count as equal. The linear scan costs the current size
   * times the page size per merge.
   */
  private void mergeReports(boolean replace, List<RisReports> data, List<RisReports> list) {
    if (replace) {
      data.clear();
      data.addAll(list);
    } else {
      // Append only reports whose id is not in the list yet
      for (RisReports reports : list) {
        int i = 0;
        while ((i < data.size()) && !Objects.equals(data.get(i).getReportId(), reports.getReportId())) {
          i++;
        }
        // i reaches data.size() only when no existing row matched the id.
        if (data.size() == i) {
          data.add(reports);
        }
      }
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Stops the refresh indicator first. The reply is accepted only when its code is 0, and then its
   * data array is parsed and merged. Otherwise a toast shows the error text and the reply is
   * logged.
   */
  private void handleReportsResponse(boolean replace, List<RisReports> data, JSONObject result) {
    stopRefreshing();
    Optional.ofNullable(result)
        .filter(r -> r.optInt("code", -1) == 0)
        .map(r -> result.optJSONArray("data"))
        .map(r -> JsonUtils.<RisReports>parseArray(r.toString(), RisReports[].class))
        .ifPresentOrElse(
            list -> mergeReports(replace, data, list),
            () -> {
              ToastUtils.showToast("加载错误" + result.optString("error"));
              LogUtils.logMessage(result.toString());
            });
  }

  /**
   * The error path also stops the refresh indicator, so the list does not stay in its loading
   * state.
   */
  private void showLoadError(VolleyError error) {
    stopRefreshing();
    LogUtils.logMessage("请求错误" + error);
    ToastUtils.showToast("加载错误，请稍后再试");
  }

  @Override
  protected BaseRecyclerAdapter<RisReports> createAdapter(List<RisReports> data) {
    BaseRecyclerAdapter<RisReports> adapter =
        new BaseRecyclerAdapter<RisReports>(R.layout.item_drug_detail, data) {
          @Override
          public void bindItem(RecyclerView.ViewHolder holder, RisReports item, int position) {
            ViewHolderHelper helper = ViewHolderHelper.from(holder);
            // The row reuses a layout whose views are bound to the report's name, time and
            // department.
            helper.setText(R.id.tv_advice_name, item.getReportName());
            helper.setText(R.id.tv_advice_time, "报告时间：" + item.getReportTime());
            helper.setText(R.id.tv_doctor_name, "报告科室：" + item.getDepartmentName());
          }
        };
    adapter.setOnItemClickListener(adapterPosition -> openReportDetail(data, adapterPosition));
    return adapter;
  }

  @Override
  protected void loadData(final boolean replace, final List<RisReports> data) {
    String url =
        "https://hospital.example/szlh/report/getRisReports";
    HashMap<String, Object> params = new HashMap<>();

    params.put("patientCardNo", patientCardNo);
    HashMap<String, Object> pageParams = new HashMap<>();
    // The page index follows from the rows already loaded: with 25 rows the next request asks for
    // page 25 / 10 = 2. A refresh always asks for page 0.
    pageParams.put("number", replace ? 0 : data.size() / 10);
    pageParams.put("size", 10);
    params.put("page", pageParams);

    VolleyRequestManager.getInstance()
        .postJsonWithBody(
            url,
            r -> handleReportsResponse(replace, data, r),
            error -> showLoadError(error),
            params);
  }

  /**
   * Must be called before the first load, since loadData and openReportDetail read these fields.
   */
  public void setPatientArgs(String patientCardNo, String patientId) {
    this.patientCardNo = patientCardNo;
    this.patientId = patientId;
  }
}
