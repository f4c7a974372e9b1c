/*
 * Shows one medical record entry in a bottom sheet as HTML built from its fields. renderContent
 * checks the entry's concrete type and appends a bold title plus text for each non-empty section.
 * It then turns line breaks into <br /> and sets the result through Html.fromHtml. Both setItem
 * and onCreateView call it, and it does nothing until the item and the view both exist, so either
 * order works. Tapping the title closes the sheet, and the content view switches its text size.
 */
package com.elviro.annetconsultation.activity.netpreviousconsultations;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.emr.Basicinfo;
import com.elviro.annetconsultation.bean.emr.DailyRecdata;
import com.elviro.annetconsultation.bean.emr.EMRItemBase;
import com.elviro.annetconsultation.bean.emr.FirstCorinfo;
import com.elviro.annetconsultation.bean.emr.GetDisRecordinfo;
import com.elviro.annetconsultation.bean.emr.Once;
import com.elviro.annetconsultation.bean.emr.OpEMRData;
import com.elviro.annetconsultation.bean.emr.RANinfo;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.view.click.ClickCallback;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class EmrDetailsFragment extends BottomSheetDialogFragment {
  private EMRItemBase item;
  private View rootView;
  private TextView titleView;
  private TextView contentView;

  /**
   * Adds nothing for an empty title, so callers can pass optional headings without checking them.
   */
  private static void appendBoldTitle(StringBuilder b, String title) {
    if (!TextUtils.isEmpty(title)) {
      b.append("<strong><font color='#1E1E1E'>").append(title).append("</font></strong><br />");
    }
  }

  /**
   * An entry of a type not matched below still shows its title, with empty content.
   */
  private void renderContent() {
    if (rootView == null || item == null) {
      return;
    }
    UiUtils.setTextSafe(titleView, item.getA1());

    StringBuilder b = new StringBuilder();
    if (item instanceof RANinfo) {
      RANinfo ra = (RANinfo) item;
      Basicinfo basicinfo = ra.getBasicinfo();
      if (basicinfo != null) {
        // The basic-info heading is written whenever basicinfo is non-null, even if every field
        // inside it is empty.
        appendBoldTitle(b, "基本信息");
        appendLabeledText(b, basicinfo.getChiefComplaint());
        appendLabeledText(b, basicinfo.getPresentIllness());
        appendLabeledText(b, basicinfo.getPasthistory());
        appendLabeledText(b, basicinfo.getPersonalhistory());
        appendLabeledText(b, basicinfo.getObstericalhistory());
        appendLabeledText(b, basicinfo.getMenstrualhistory());
        appendLabeledText(b, basicinfo.getFamilyhistory());
        b.append("<br />");
      }

      appendSection(b, "体格检查", ra.getPhysicalExamination());
      appendSection(b, "专科检查", ra.getSpecialityexamination());
      appendSection(b, "辅助检查", ra.getAccessoryexamination());
      appendSection(b, "初步诊断", ra.getTentativediagnosis());
      appendSection(b, "修正诊断", ra.getReviseddiagnosis());
    } else if (item instanceof FirstCorinfo) {
      FirstCorinfo fi = (FirstCorinfo) item;
      appendSection(b, "基本信息", fi.getBasicinfo());
      appendSection(b, "病例特点", fi.getCharacteristics());
      appendSection(b, "初步诊断", fi.getTentativediag());
      appendSection(b, "诊断依据", fi.getDiagacord());
      appendSection(b, "鉴别诊断", fi.getDiagdiscern());
      appendSection(b, "诊疗计划", fi.getTreatplan());
      b.append("<br />");
    } else if (item instanceof DailyRecdata) {
      DailyRecdata dl = (DailyRecdata) item;
      List<Once> once = dl.getOnce();
      if (once != null) {
        // Each daily entry gets a line with its title and its time in brackets, then its text,
        // then a blank line.
        for (Once o : once) {
          b.append("<font color='#1E1E1E'>")
              .append(o.getTitle())
              .append("</font> (")
              .append(o.getHappentime())
              .append(")<br />");
          appendLabeledText(b, o.getText());
          b.append("<br />");
        }
      }
    } else if (item instanceof GetDisRecordinfo) {
      GetDisRecordinfo gd = (GetDisRecordinfo) item;
      appendSection(b, "入院情况", gd.getIninfo());
      appendSection(b, "入院诊断", gd.getIndiag());
      appendSection(b, "治疗经过", gd.getTreatment());
      appendSection(b, "出院情况", gd.getOutinfo());
      appendSection(b, "出院诊断", gd.getOutdiag());
      appendSection(b, "出院医嘱", gd.getOutoeord());
    } else if (item instanceof OpEMRData) {
      OpEMRData od = (OpEMRData) item;

      appendSection(b, "基本信息", od.getBasicinfo());
      appendSection(b, "过敏史", od.getAllergicHistory());
      appendSection(b, "过敏史标志", od.getAllergicHistoryFlag());
      appendSection(b, "辅助检查", od.getAccessoryexamination());
      appendSection(b, "初步诊断", od.getTentativediagnosis());
      appendSection(b, "诊疗计划", od.getTreatMent());
    }
    // "\n\r" is replaced before "\n" so that the pair yields one break rather than two. Field text
    // is otherwise passed through as HTML, so any tags inside values are interpreted by
    // Html.fromHtml.
    String html = b.toString().replace("\n\r", "<br />").replace("\n", "<br />");
    UiUtils.setTextSafe(contentView, Html.fromHtml(html));
  }

  // A short label before an early ":" is shown on its own line
  private static void appendLabeledText(StringBuilder b, String value) {
    // Empty or null values add nothing, not even the trailing breaks.
    if (TextUtils.isEmpty(value)) {
      return;
    }

    // colon is the position just after the first ":", or 0 when there is none. It stays under 5
    // only when ":" sits at index 0 to 3. For "CC: cough" colon is 3, so "CC:" is written in black
    // on its own line, followed by " cough". Only the ASCII colon is checked.
    int colon = value.indexOf(":") + 1;
    if (colon > 0 && colon < 5) {
      b.append("<font color='#000000'>")
          .append(value, 0, colon)
          .append("</font><br />")
          .append(value, colon, value.length());
    } else {
      b.append(value);
    }
    b.append("<br /><br />");
  }

  /**
   * Skips the whole section, title included, when its content is empty.
   */
  private static void appendSection(StringBuilder b, String title, String content) {
    if (TextUtils.isEmpty(content)) {
      return;
    }
    appendBoldTitle(b, title);
    b.append(content).append("<br /><br />");
  }

  private void bindViews(View rootView) {
    titleView = rootView.findViewById(R.id.tv_emr_title);
    titleView.setOnClickListener(this::onTitleClick);
    contentView = rootView.findViewById(R.id.tv_emr_content);
    contentView.setOnClickListener(
        new ClickCallback() {
          int textSize;

          // Toggles the text size between 16 and 24
          @Override
          public void onClick(int which) {
            // Only the value 2 from ClickCallback changes the size; other values are ignored.
            if (which == 2) {
              // textSize starts at 0, so the first toggle sets 16, the next 24, then 16 again.
              textSize = 16 == textSize ? 24 : 16;
              contentView.setTextSize(textSize);
            }
          }
        });
  }

  private void onTitleClick(View view) {
    dismiss();
  }

  public void setItem(EMRItemBase item) {
    this.item = item;
    renderContent();
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // The view is inflated only once. On later calls the cached view is first removed from its old
    // parent, because Android refuses to add a view that still has a parent.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_emr_details, container, false);
      bindViews(rootView);
    } else {
      ViewParent parent = rootView.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(rootView);
      }
    }
    // Runs on every call so that an item set before the view existed is shown as soon as the view
    // is ready.
    renderContent();
    return rootView;
  }
}
