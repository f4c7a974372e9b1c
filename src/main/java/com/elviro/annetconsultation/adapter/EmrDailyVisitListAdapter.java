/*
 * Binds daily ward-round records as a title and content pair. When the record type equals one of
 * two localized labels, that label comes first in the title. When built inside
 * ConsultationMedicalMainActivity, the adapter registers as a font-size listener. A size change is
 * written into every bean of the list kept here and then the rows redraw, so convert applies the
 * size from each bean.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 日常查房列表
 *
 */

public class EmrDailyVisitListAdapter extends CommonAdapter<EmrDailyVisitBean>
        implements ConsultationMedicalMainActivity.FontSizeListener {
    /**
     * This is the list passed at construction, and onFontSizeChanged updates the beans in it.
     */
    private final List<EmrDailyVisitBean> mData;

    public EmrDailyVisitListAdapter(Context context, List<EmrDailyVisitBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mData = datas;
        // In any other context the adapter is never told of size changes, so each bean keeps its
        // own font size.
        if (context instanceof ConsultationMedicalMainActivity) {
            ((ConsultationMedicalMainActivity) context).addFontSizeListener(this);
        }
    }

    @Override
    public void convert(CommonViewHolder holder, EmrDailyVisitBean bean) {
        // The type is compared with the localized label text. A type matching neither label shows
        // the title without a label.
        if (StringUtil.getResourcesStr(R.string.daily_visit).equals(bean.getType())) {
            // Gives the label, two spaces, then the title.
            holder.setText(R.id.tv_emr_daily_visit_title, StringUtil.getResourcesStr(R.string.daily_visit) + "  " + bean.getTitle());
        } else if (StringUtil.getResourcesStr(R.string.top_doctor_visit).equals(bean.getType())) {
            holder.setText(R.id.tv_emr_daily_visit_title, StringUtil.getResourcesStr(R.string.top_doctor_visit) + "  " + bean.getTitle());
        } else {
            holder.setText(R.id.tv_emr_daily_visit_title, bean.getTitle());
        }
        holder.setText(R.id.tv_emr_daily_visit_content, bean.getContent());
        TextView tv_emr_daily_visit_title = (TextView) holder.getView(R.id.tv_emr_daily_visit_title);
        // The title and the content both take the bean's size. The single-argument setTextSize
        // uses scaled pixels.
        tv_emr_daily_visit_title.setTextSize(bean.getFontSize());
        TextView tv_emr_daily_visit_content = (TextView) holder.getView(R.id.tv_emr_daily_visit_content);
        tv_emr_daily_visit_content.setTextSize(bean.getFontSize());
    }

    @Override
    public void notifyDataChanged(List<EmrDailyVisitBean> datas) {
        super.notifyDataChanged(datas);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // The size is stored in every bean, not only the visible ones, so rows bound later also
        // use it.
        for (EmrDailyVisitBean bean : mData) {
            bean.setFontSize(fontSize);
        }
        // Redraws every row so that convert applies the new size.
        super.notifyDataSetChanged();
    }
}
