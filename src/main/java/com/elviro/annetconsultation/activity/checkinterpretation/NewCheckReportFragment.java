/*
 * Renders an exam report as labelled text fields. setExamResult stores the result and calls
 * showData. onCreateView inflates the layout once, binds the views and calls showData too.
 * showData returns until both the view and the result exist, so the data appears whichever of the
 * two arrives last. Most fields are a fixed label prefix followed by the value, with null shown as
 * empty text.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.szlh.SzlhExamResult;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class NewCheckReportFragment extends Fragment {
    private View rootView;
    private SzlhExamResult examResult;
    private TextView hospitalText;
    private TextView imageTitleText;
    private TextView nameText;
    private TextView ageText;
    private TextView sexText;
    private TextView deptText;
    private TextView checkNoText;
    private TextView checkDateText;
    private TextView reportDateText;
    private TextView checkPartText;
    private TextView seenTitleText;
    private TextView seenContentText;
    private TextView conclusionTitleText;
    private TextView conclusionContentText;
    private TextView reportDoctorText;

    @SuppressLint("SetTextI18n")
    private void showData() {
        if (rootView == null || examResult == null) {
            return;
        }

        hospitalText.setText("");
        // checkItem fills both the title line and the exam-site row further down.
        imageTitleText.setText(examResult.getCheckItem() == null ? "" : examResult.getCheckItem());
        nameText.setText("姓名：" + (examResult.getName() == null ? "" : examResult.getName()));
        // A null age shows the unknown placeholder after the label instead of empty text.
        ageText.setText("年龄：" + (examResult.getAge() == null ? "未知" : examResult.getAge()));
        // Gender mapping: blank shows the label alone; "1", "M" or "男" map to male; "2", "F" or
        // "女" map to female; "3" maps to unknown. Any other value, such as a lowercase "m",
        // matches no branch and leaves sexText as it was, because the comparisons are exact and
        // case-sensitive.
        if (CommonUtil.isBlank(examResult.getGender())) {
            sexText.setText("性别：");
        } else if ("1".equals(examResult.getGender()) || "M".equals(examResult.getGender()) || "男".equals(examResult.getGender())) {
            sexText.setText("性别：男");
        } else if ("2".equals(examResult.getGender()) || "F".equals(examResult.getGender()) || "女".equals(examResult.getGender())) {
            sexText.setText("性别：女");
        } else if ("3".equals(examResult.getGender())) {
            sexText.setText("性别：未知");
        }

        deptText.setText("科室：" + (examResult.getApplyDeptName() == null ? "" : examResult.getApplyDeptName()));
        checkNoText.setText("检查号：" + (examResult.getStudyId() == null ? "" : examResult.getStudyId()));
        checkDateText.setText("检查日期：" + (examResult.getCheckTime() == null ? "" : examResult.getCheckTime()));
        reportDateText.setText("报告日期：" + (examResult.getReportDate() == null ? "" : examResult.getReportDate()));
        checkPartText.setText("检查部位：" + (examResult.getCheckItem() == null ? "" : examResult.getCheckItem()));
        seenTitleText.setText("影像所见：");
        // The free-text findings, conclusion and doctor fields go through UiUtils.setTextSafe
        // rather than an inline null check.
        UiUtils.setTextSafe(seenContentText, examResult.getEyeSee());
        conclusionTitleText.setText("影像结论：");
        UiUtils.setTextSafe(conclusionContentText, examResult.getResult());
        UiUtils.setTextSafe(seenContentText, examResult.getEyeSee());
        UiUtils.setTextSafe(reportDoctorText, examResult.getReportDoctorName());
    }


    private void initViews() {
        hospitalText = rootView.findViewById(R.id.tv_title_hospital);
        imageTitleText = rootView.findViewById(R.id.tv_title_image);
        nameText = rootView.findViewById(R.id.tv_name);
        ageText = rootView.findViewById(R.id.tv_age);
        sexText = rootView.findViewById(R.id.tv_sex);
        deptText = rootView.findViewById(R.id.tv_dept);
        checkNoText = rootView.findViewById(R.id.tv_check_no);
        checkDateText = rootView.findViewById(R.id.tv_check_date);
        reportDateText = rootView.findViewById(R.id.tv_check_report_date);
        checkPartText = rootView.findViewById(R.id.tv_check_part);
        seenTitleText = rootView.findViewById(R.id.tv_seen_from_the_image_title);
        seenContentText = rootView.findViewById(R.id.tv_seen_from_the_image_content);
        conclusionTitleText = rootView.findViewById(R.id.tv_image_conclusion_title);
        conclusionContentText = rootView.findViewById(R.id.tv_image_conclusion_content);
        reportDoctorText = rootView.findViewById(R.id.tv_report_doctor);
        TextView reviewDoctorText = rootView.findViewById(R.id.tv_review_doctor);
    }


    /**
     * Safe to call before the fragment has a view: showData then returns, and onCreateView
     * displays the stored result later.
     */
    public void setExamResult(SzlhExamResult examResult) {
        this.examResult = examResult;
        showData();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding and filling happen only on the first call; initViews must run before showData,
        // which dereferences the bound TextViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_check_report, container, false);
            initViews();
            showData();
        }

        return rootView;
    }
}
