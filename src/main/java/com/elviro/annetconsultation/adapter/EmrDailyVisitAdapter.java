/*
 * Binds daily visit records into list rows, prefixing the title with its type label and applying a
 * shared font size. When built with a ConsultationMedicalMainActivity context, it registers for
 * font changes. Each new size is written into the items, and a refresh makes convert apply it
 * again.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 病历日常查房
 */

public class EmrDailyVisitAdapter extends BaseListAdapter<EmrDailyVisitBean> implements ConsultationMedicalMainActivity.FontSizeListener {
    /**
     * The list passed to the constructor; onFontSizeChanged updates the beans held in this list.
     */
    private final List<EmrDailyVisitBean> items;

    public EmrDailyVisitAdapter(Context context, List<EmrDailyVisitBean> data, int resourceId) {
        super(context, data, resourceId);
        this.items = data;
        if (context instanceof ConsultationMedicalMainActivity) {
            ((ConsultationMedicalMainActivity) context).addFontSizeListener(this);
        }
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        for (EmrDailyVisitBean item : items) {
            item.setFontSize(fontSize);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<EmrDailyVisitBean> data) {
        super.setData(data);
    }

    @Override
    public void convert(CommonViewHolder2 viewHolder, EmrDailyVisitBean item) {
        String type = item.getType();
        // The type is compared with localized strings. For the two known types the row shows the
        // label, two spaces and the title, e.g. a daily-visit item titled T shows the daily_visit
        // text followed by "  T". Other types show only the title.
        if (CommonUtil.getStringRes(R.string.daily_visit).equals(type)) {
            viewHolder.setText(R.id.tv_emr_daily_visit_title, CommonUtil.getStringRes(R.string.daily_visit) + "  " + item.getTitle());
        } else if (CommonUtil.getStringRes(R.string.top_doctor_visit).equals(type)) {
            viewHolder.setText(R.id.tv_emr_daily_visit_title, CommonUtil.getStringRes(R.string.top_doctor_visit) + "  " + item.getTitle());
        } else {
            viewHolder.setText(R.id.tv_emr_daily_visit_title, item.getTitle());
        }
        viewHolder.setText(R.id.tv_emr_daily_visit_content, item.getContent());
        TextView tvTitle = (TextView) viewHolder.getView(R.id.tv_emr_daily_visit_title);
        // Set on every convert, so each row shows its item's current font size, including the size
        // written by onFontSizeChanged.
        tvTitle.setTextSize(item.getFontSize());
        TextView tvContent = (TextView) viewHolder.getView(R.id.tv_emr_daily_visit_content);
        tvContent.setTextSize(item.getFontSize());
    }

}
