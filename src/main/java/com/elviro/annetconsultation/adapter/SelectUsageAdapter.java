/*
 * Fills each CommonAdapter row with one AdviceUsage entry, showing only its usage description in
 * the tv_advice_usage view of the layout passed to the constructor.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceUsage;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class SelectUsageAdapter extends CommonAdapter<AdviceUsage> {
    public SelectUsageAdapter(Context context, List<AdviceUsage> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceUsage bean) {
        TextView tv_advice_usage = holder.getView(R.id.tv_advice_usage);
        ViewTools.setTextViewText(tv_advice_usage, bean.getUsageDescription());
    }
}
