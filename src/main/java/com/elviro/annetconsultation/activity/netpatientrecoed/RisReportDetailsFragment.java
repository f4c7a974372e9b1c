/*
 * Shows one imaging report. onCreateView inflates the layout once, binds the views, fills them
 * from any details already set, and posts a request with the stored report and patient ids. The
 * reply is parsed into RisReportDetails and passed through setReportDetails to fillReport, which
 * writes each field into its view. Details and ids may arrive before or after the view exists.
 * fillReport returns early until rootView is set, and setReportIds requests only once it is, so
 * onCreateView covers the earlier case.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.szlh.report.RisReportDetails;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import com.annimon.stream.Optional;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RisReportDetailsFragment extends Fragment {
  private TextView imageFindingsTitleView;
  private TextView checkNoView;
  private TextView checkPartView;
  private TextView hospitalTitleView;

  private TextView imageTitleView;
  private TextView departmentView;
  private TextView patientNameView;
  private TextView ageView;
  private TextView sexView;

  private TextView imageFindingsView;
  private TextView imageConclusionTitleView;
  private TextView checkDateView;
  private TextView reportDateView;
  private TextView imageConclusionView;
  private TextView reportDoctorView;
  private TextView reviewDoctorView;
  /**
   * Holds the latest parsed report, so that details set before the view exists can still be shown
   * once it is inflated.
   */
  private RisReportDetails reportDetails;
  /**
   * Inflated only once and then reused; while it is non-null the view fields are bound.
   */
  private View rootView;
  private String patientId;
  private String reportId;

  /**
   * Each call overwrites the same views, so it can safely run both from onCreateView and again
   * when details arrive. Null values become empty text or a fixed fallback rather than the text
   * "null".
   */
  private void fillReport() {
    if (rootView == null || reportDetails == null) {
      return;
    }
    UiUtils.setTextSafe(hospitalTitleView, reportDetails.getReportName());

    List<RisReportDetails.ReportDetail> detailList = reportDetails.getReportDetailList();
    StringBuilder imageNameBuilder = new StringBuilder();
    if (detailList != null) {
      // Item names joined with "+"
      for (RisReportDetails.ReportDetail detail : detailList) {
        String name = detail.getItemName();
        if (!CommonUtil.isBlank(name)) {
          // The separator goes only between kept names, and blank or null names are skipped
          // without leaving a stray one: names A, blank, B give "A+B".
          if (imageNameBuilder.length() != 0) {
            imageNameBuilder.append("+");
            imageNameBuilder.append(name);
          } else {
            imageNameBuilder.append(name);
          }
        }
      }
    }
    imageTitleView.setText(imageNameBuilder);

    patientNameView.setText(
        "姓名：" + (reportDetails.getPatientName() == null ? "" : reportDetails.getPatientName()));
    ageView.setText(
        "年龄："
            + (reportDetails.getAge() == null
                ? "未知"
                : reportDetails.getAge()));
    // Sex arrives as a code. "1", "2" and "3" map to fixed labels, a blank value leaves only the
    // prefix, and any other value is shown as received.
    if (CommonUtil.isBlank(reportDetails.getSex())) {
      sexView.setText("性别：");
    } else if ("1".equals(reportDetails.getSex())) {
      sexView.setText("性别：男");
    } else if ("2".equals(reportDetails.getSex())) {
      sexView.setText("性别：女");
    } else if ("3".equals(reportDetails.getSex())) {
      sexView.setText("性别：未知");
    } else {
      sexView.setText("性别：" + reportDetails.getSex());
    }
    departmentView.setText(
        "科室："
            + (reportDetails.getBillingDepartmentName() == null
                ? ""
                : reportDetails.getBillingDepartmentName()));
    checkNoView.setText(
        "检查号："
            + (reportDetails.getSpecimenId() == null
                ? ""
                : reportDetails.getSpecimenId()));
    checkDateView.setText(
        "检查日期："
            + (reportDetails.getInspectTime() == null ? "" : reportDetails.getInspectTime()));
    reportDateView.setText(
        "报告日期："
            + (reportDetails.getReportTimeNew() == null
                ? ""
                : reportDetails.getReportTimeNew()));

    // Site, findings and conclusion come only from the first detail entry. With an empty or null
    // list, these views and their titles keep whatever text the layout gave them.
    if (detailList != null && detailList.size() > 0) {
      RisReportDetails.ReportDetail detail = detailList.get(0);
      checkPartView.setText(
          "检查部位："
              + (detail.getInspectPart() == null ? "" : detail.getInspectPart()));

      imageFindingsTitleView.setText("影像所见：");
      UiUtils.setTextSafe(imageFindingsView, detail.getInspectDesctiption());

      imageConclusionTitleView.setText("影像结论：");
      UiUtils.setTextSafe(imageConclusionView, detail.getInspectResult());
    }
    reportDoctorView.setText(reportDetails.getBillingDoctorName());
    reviewDoctorView.setText(reportDetails.getInspectDoctorName());
  }

  /**
   * Must run after rootView is inflated and before fillReport, which writes into every field
   * assigned here.
   */
  private void bindViews() {
    hospitalTitleView = rootView.findViewById(R.id.tv_title_hospital);
    imageTitleView = rootView.findViewById(R.id.tv_title_image);
    patientNameView = rootView.findViewById(R.id.tv_name);
    ageView = rootView.findViewById(R.id.tv_age);
    sexView = rootView.findViewById(R.id.tv_sex);
    departmentView = rootView.findViewById(R.id.tv_dept);
    checkNoView = rootView.findViewById(R.id.tv_check_no);
    checkDateView = rootView.findViewById(R.id.tv_check_date);
    reportDateView = rootView.findViewById(R.id.tv_check_report_date);
    checkPartView = rootView.findViewById(R.id.tv_check_part);
    imageFindingsTitleView = rootView.findViewById(R.id.tv_seen_from_the_image_title);
    imageFindingsView = rootView.findViewById(R.id.tv_seen_from_the_image_content);
    imageConclusionTitleView = rootView.findViewById(R.id.tv_image_conclusion_title);
    imageConclusionView = rootView.findViewById(R.id.tv_image_conclusion_content);
    reportDoctorView = rootView.findViewById(R.id.tv_report_doctor);
    reviewDoctorView = rootView.findViewById(R.id.tv_review_doctor);
  }

  /**
   * Closes the waiting dialog first, then accepts the reply only when it is non-null and its code
   * is 0; a missing code reads as -1 and so fails. The data object is parsed and handed to
   * setReportDetails. If any step yields nothing, a toast shows the reply's error text and the
   * whole reply is logged.
   */
  private void handleDetailsResponse(JSONObject result) {
    DialogUtil.dismissAll();
    Optional.ofNullable(result)
        .filter(r -> r.optInt("code", -1) == 0)
        .map(r -> result.optJSONObject("data"))
        .map(r -> JsonUtils.parseObject(r.toString(), RisReportDetails.class))
        .ifPresentOrElse(
            this::setReportDetails,
            () -> {
              ToastUtils.showToast("加载错误" + result.optString("error"));
              LogUtils.logMessage(result.toString());
            });
  }

  /**
   * Posts the report and patient ids as a JSON body. The waiting dialog shown here is dismissed on
   * both the success and error paths.
   */
  protected void requestReportDetails() {
    String url =
        "https://hospital.example/szlh/report/getRisReportDetails";

    HashMap<String, Object> params = new HashMap<>();
    params.put("reportId", reportId);
    params.put("patientId", patientId);

    DialogUtil.showWaitingDialog(getActivity());
    VolleyRequestManager.getInstance()
        .postJsonWithBody(
            url,
            result -> handleDetailsResponse(result),
            error -> {
              DialogUtil.dismissAll();
              LogUtils.logMessage("请求错误" + error);
              ToastUtils.showToast("加载错误，请稍后再试");
            },
            params);
  }

  public void setReportDetails(RisReportDetails details) {
    reportDetails = details;
    fillReport();
  }

  /**
   * Stores the ids. If the view already exists the details are fetched at once; otherwise the
   * fetch is left to onCreateView.
   */
  public void setReportIds(String reportId, String patientId) {
    this.patientId = patientId;
    this.reportId = reportId;
    if (rootView != null) {
      requestReportDetails();
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // When onCreateView runs again for the same fragment, the cached view is returned as it is,
    // without binding again or sending a new request.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_ris_report_details, container, false);
      bindViews();
      fillReport();
      requestReportDetails();
    }

    return rootView;
  }
}
