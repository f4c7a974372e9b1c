/*
 * Fills an advice row's five text views from an AdviceBean inside CommonAdapter's convert
 * callback. Each value is written through ViewTools.setTextViewText.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class DoctorAdviceAdapter extends CommonAdapter<AdviceBean> {

    public DoctorAdviceAdapter(Context context, List<AdviceBean> datas, int listItemRes) {
        super(context, datas, listItemRes);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceBean tm) {

        // Each cast assumes the id refers to a TextView in the row layout; any other view type
        // throws ClassCastException during binding.
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_advice_name), tm.getName());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_advice_per_dosage), tm.getPerDosage());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_advice_usage), tm.getUsageDescription());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_advice_frequency), tm.getFrequencyDescription());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_advice_days), tm.getDays());
    }
}
