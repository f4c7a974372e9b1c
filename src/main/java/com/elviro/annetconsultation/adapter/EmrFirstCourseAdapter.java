/*
 * Binds first-course records as title and content rows. Both texts take the font size stored in
 * each bean. Inside ConsultationMedicalMainActivity the adapter listens for size changes, writes
 * the new size into every bean and redraws.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;

import java.util.List;

/**
 * 首程信息 listview adapter
 *
 */

public class EmrFirstCourseAdapter extends CommonAdapter<EmrFirstCourseBean>
        implements ConsultationMedicalMainActivity.FontSizeListener {
    /**
     * Holds the list given at construction so that size changes can reach each bean.
     */
    private final List<EmrFirstCourseBean> mData;
    public EmrFirstCourseAdapter(Context context, List<EmrFirstCourseBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mData = datas;
        // Without this registration, for example when built in another context, the size set on
        // each bean never changes.
        if (context instanceof ConsultationMedicalMainActivity) {
            ((ConsultationMedicalMainActivity) context).addFontSizeListener(this);
        }
    }

    @Override
    public void convert(CommonViewHolder holder, EmrFirstCourseBean bean) {
        holder.setText(R.id.tv_emr_first_course_title, bean.getTitle());
        holder.setText(R.id.tv_emr_first_course_content, bean.getContent());
        TextView tv_emr_first_course_title = (TextView) holder.getView(R.id.tv_emr_first_course_title);
        // setTextSize with a single number is in scaled pixels, so the bean's size follows the
        // user's text scale.
        tv_emr_first_course_title.setTextSize(bean.getFontSize());
        TextView tv_emr_first_course_content = (TextView) holder.getView(R.id.tv_emr_first_course_content);
        tv_emr_first_course_content.setTextSize(bean.getFontSize());
    }

    @Override
    public void notifyDataChanged(List<EmrFirstCourseBean> datas) {
        super.notifyDataChanged(datas);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Every bean gets the size, so rows scrolled into view later match the visible ones.
        for (EmrFirstCourseBean bean : mData) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
