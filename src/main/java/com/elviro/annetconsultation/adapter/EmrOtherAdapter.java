/*
 * Binds the other medical-record entries as title and content rows, each sized by the font size
 * stored in its bean. Inside ConsultationMedicalMainActivity the adapter registers for size
 * changes. A change is written into every bean and the list is redrawn.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrOtherBean;

import java.util.List;

public class EmrOtherAdapter extends CommonAdapter<EmrOtherBean>
        implements ConsultationMedicalMainActivity.FontSizeListener {
    /**
     * Holds the list given at construction so that onFontSizeChanged can reach each bean.
     */
    private final List<EmrOtherBean> mData;

    public EmrOtherAdapter(Context context, List<EmrOtherBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mData = datas;
        // In other contexts no listener is registered, so the font sizes stay as each bean holds
        // them.
        if (context instanceof ConsultationMedicalMainActivity) {
            ((ConsultationMedicalMainActivity) context).addFontSizeListener(this);
        }
    }

    @Override
    public void convert(CommonViewHolder holder, EmrOtherBean bean) {
        holder.setText(R.id.tv_emr_other_title, bean.getTitle());
        holder.setText(R.id.tv_emr_other_content, bean.getContent());
        TextView tv_emr_other_title = (TextView) holder.getView(R.id.tv_emr_other_title);
        // Both views use the bean's size as scaled pixels.
        tv_emr_other_title.setTextSize(bean.getFontSize());
        TextView tv_emr_other_content = (TextView) holder.getView(R.id.tv_emr_other_content);
        tv_emr_other_content.setTextSize(bean.getFontSize());
    }

    @Override
    public void notifyDataChanged(List<EmrOtherBean> datas) {
        super.notifyDataChanged(datas);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // After every bean is updated, one rebind applies the new size to all rows.
        for (EmrOtherBean bean : mData) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
