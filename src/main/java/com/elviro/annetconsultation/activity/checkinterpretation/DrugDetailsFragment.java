/*
 * Fills a static check-report page from the first entry of a list of examination details.
 * onCreateView inflates the layout once and caches it in rootView, then findViews binds every
 * TextView and fillViews writes the patient, check and report fields into them, so findViews must
 * run before fillViews. fillViews does nothing until both the root view and a non-empty detail
 * list exist. Only the image title draws on every entry of the list; all other fields come from
 * the first entry.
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

import com.elviro.annetconsultation.bean.ExamineDetailNew;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

public class DrugDetailsFragment extends Fragment {
    private View                      rootView;
    private TextView                  hospitalTitle;
    private TextView                  imageTitle;
    private TextView                  nameText;
    private TextView                  ageText;
    private TextView                  sexText;
    private TextView                  deptText;
    private TextView                  checkNoText;
    private TextView                  checkDateText;
    private TextView                  reportDateText;
    private TextView                  checkPartText;
    private TextView                  seenFromImageTitle;
    private TextView                  seenFromImageContent;
    private TextView                  imageConclusionTitle;
    private TextView                  imageConclusionContent;

    private TextView                  reportDoctorText;
    private TextView                  reviewDoctorText;

    /**
     * Source of all displayed values; the first element supplies every field except the joined
     * directions in the image title.
     */
    private ArrayList<ExamineDetailNew> examineDetails;

    // region #methods

    @SuppressLint("SetTextI18n")
    private void fillViews() {
        // Both guards let fillViews be called at any time without touching unbound views or
        // reading an empty list; in those cases the layout simply stays as inflated.
        if (rootView == null) {
            return;
        }
        if (examineDetails == null || examineDetails.size() <= 0) {
            return;
        }
        ExamineDetailNew item = examineDetails.get(0);
        //hospitalTitle
        hospitalTitle.setText("");

        // Joins the non-blank directions of all entries with plus signs and no spaces, skipping
        // blanks so no leading or doubled separator appears; for directions A, blank, B the result
        // is A+B.
        StringBuilder sb = new StringBuilder();
        for (ExamineDetailNew examineDetailNew : examineDetails) {
            String str = examineDetailNew.getDirection();
            if (!CommonUtil.isBlank(str)) {
                if (sb.length() == 0) {
                    sb.append(str);
                } else {
                    sb.append("+");
                    sb.append(str);
                }
            }
        }

        // A null class name becomes an empty string, so the title then starts with the two spaces
        // before the joined directions.
        imageTitle.setText((item.getClassName() == null ? "" : item.getClassName()) + "  " + sb.toString());
        //姓名
        nameText.setText("姓名：" + (item.getName() == null ? "" : item.getName()));
        //年龄：
        ageText.setText("年龄：" + (item.getAge() == null ? "未知" : item.getAge()));
        //性别
        if (CommonUtil.isBlank(item.getSex())) {
            // Sex is stored as a code: blank shows only the label, 1 and 2 map to the two sexes, 3
            // maps to unknown, and any other value leaves the text as inflated.
            sexText.setText("性别：");
        } else if ("1".equals(item.getSex())) {
            sexText.setText("性别：男");
        } else if ("2".equals(item.getSex())) {
            sexText.setText("性别：女");
        } else if ("3".equals(item.getSex())) {
            sexText.setText("性别：未知");
        }
        //科室
        deptText.setText("科室：" + (item.getLodgeSection() == null ? "" : item.getLodgeSection()));
        //检查号
        checkNoText.setText("检查号：" + (item.getHisExamNo() == null ? "" : item.getHisExamNo()));
        //检查日期：
        checkDateText.setText("检查日期：" + (item.getCheckDate() == null ? "" : item.getCheckDate()));
        //报告日期：
        reportDateText.setText("报告日期：" + (item.getReportDate() == null ? "" : item.getReportDate()));
        //检查部位：
        checkPartText.setText("检查部位：" + (item.getPartOfCheck() == null ? "" : item.getPartOfCheck()));
        //影像所见
        seenFromImageTitle.setText("影像所见：");
        UiUtils.setTextSafe(seenFromImageContent, item.getEyeSee());
        //影像结论
        imageConclusionTitle.setText("影像结论：");
        UiUtils.setTextSafe(imageConclusionContent, item.getResult());

        UiUtils.setTextSafe(seenFromImageContent, item.getEyeSee());
        // Doctor names are set directly, unlike the content fields above that go through
        // UiUtils.setTextSafe.
        reportDoctorText.setText(item.getReportDoctor());
        reviewDoctorText.setText(item.getRechiefDoctor());
    }

    private void findViews() {
        hospitalTitle = rootView.findViewById(R.id.tv_title_hospital);
        imageTitle = rootView.findViewById(R.id.tv_title_image);
        nameText = rootView.findViewById(R.id.tv_name);
        ageText = rootView.findViewById(R.id.tv_age);
        sexText = rootView.findViewById(R.id.tv_sex);
        deptText = rootView.findViewById(R.id.tv_dept);
        checkNoText = rootView.findViewById(R.id.tv_check_no);
        checkDateText = rootView.findViewById(R.id.tv_check_date);
        reportDateText = rootView.findViewById(R.id.tv_check_report_date);
        checkPartText = rootView.findViewById(R.id.tv_check_part);
        seenFromImageTitle = rootView.findViewById(R.id.tv_seen_from_the_image_title);
        seenFromImageContent = rootView.findViewById(R.id.tv_seen_from_the_image_content);
        imageConclusionTitle = rootView
                .findViewById(R.id.tv_image_conclusion_title);
        imageConclusionContent = rootView
                .findViewById(R.id.tv_image_conclusion_content);

        reportDoctorText = rootView.findViewById(R.id.tv_report_doctor);
        reviewDoctorText = rootView.findViewById(R.id.tv_review_doctor);
    }

    // endregion

    // region #override methods

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and filled only on the first call; later calls return the cached
        // view without refilling, so the page shows whatever details were present when it was
        // first created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_check_report, container, false);
            findViews();
            fillViews();
        }
        return rootView;
    }

    // endregion
}
