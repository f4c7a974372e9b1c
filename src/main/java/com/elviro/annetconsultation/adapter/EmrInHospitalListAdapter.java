/*
 * Binds in-hospital records as title and content rows. The title view is hidden when the title is
 * empty. The text size of each row comes from its bean. When hosted by
 * ConsultationMedicalMainActivity the adapter listens for font-size changes, writes the size into
 * every bean and redraws the rows.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * 在院记录 adapter
 *
 */

public class EmrInHospitalListAdapter extends CommonAdapter<EmrInHospitalBean>
implements ConsultationMedicalMainActivity.FontSizeListener {
    /**
     * Holds the list given at construction, and its beans receive new font sizes.
     */
    private final List<EmrInHospitalBean> mData;

    public EmrInHospitalListAdapter(Context context, List<EmrInHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mData = datas;
        // Registration happens only when the context is that activity. Otherwise the beans keep
        // the sizes they were given.
        if (context instanceof ConsultationMedicalMainActivity) {
            ((ConsultationMedicalMainActivity) context).addFontSizeListener(this);
        }
    }

    @Override
    public void convert(CommonViewHolder holder, EmrInHospitalBean bean) {
        holder.setText(R.id.tv_emr_in_hospital_title, bean.getTitle());
        holder.setText(R.id.tv_emr_in_hospital_content, bean.getContent());
        TextView tv_content = (TextView) holder.getView(R.id.tv_emr_in_hospital_content);
        TextView tv_title = (TextView) holder.getView(R.id.tv_emr_in_hospital_title);
        // A null or empty title collapses the title view. Both branches are set because recycled
        // rows would otherwise keep an earlier visibility.
        if (StringUtil.StringisEmpty(bean.getTitle())) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
        }
        // The content and title sizes are in scaled pixels and always equal the bean's size.
        tv_content.setTextSize(bean.getFontSize());
        tv_title.setTextSize(bean.getFontSize());
    }

    @Override
    public void notifyDataChanged(List<EmrInHospitalBean> datas) {
        super.notifyDataChanged(datas);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Updates every bean and then rebinds, so the new size reaches all rows.
        for (EmrInHospitalBean bean : mData) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
