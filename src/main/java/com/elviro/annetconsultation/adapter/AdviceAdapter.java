/*
 * Binds rows of medical orders for a list. CommonAdapter supplies the data, the layout and a
 * CommonViewHolder per row, and convert copies one AdviceBean's name, dose per use, usage,
 * frequency and days into five matching text views.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * 医嘱的信息
 */

public class AdviceAdapter extends CommonAdapter<AdviceBean> {

    /**
     * layoutId must name a layout that contains the five tv_advice_* views that convert looks up.
     */
    public AdviceAdapter(Context context, List<AdviceBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceBean adviceBean) {
        TextView tv_advice_name = holder.getView(R.id.tv_advice_name);
        TextView tv_advice_per_dosage = holder.getView(R.id.tv_advice_per_dosage);
        TextView tv_advice_usage = holder.getView(R.id.tv_advice_usage);
        TextView tv_advice_frequency = holder.getView(R.id.tv_advice_frequency);
        TextView tv_advice_days = holder.getView(R.id.tv_advice_days);
        ViewTools.setTextViewText(tv_advice_name, adviceBean.getName());
        ViewTools.setTextViewText(tv_advice_per_dosage, adviceBean.getPerDosage());
        ViewTools.setTextViewText(tv_advice_usage, adviceBean.getUsageDescription());
        ViewTools.setTextViewText(tv_advice_frequency, adviceBean.getFrequencyDescription());
        ViewTools.setTextViewText(tv_advice_days, adviceBean.getDays());
    }
}
