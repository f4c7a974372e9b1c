/*
 * Binds advice-usage beans to list rows through the shared CommonAdapter. Each row shows only the
 * bean's usage name in the tv_advice_usage text view, and the caller chooses the row layout.
 */
package com.elviro.annetconsultation.activity.searchadviceusage;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.CommonAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.AdviceUsageBean;

import java.util.List;

public class AdviceUsageAdapter extends CommonAdapter<AdviceUsageBean> {

    public AdviceUsageAdapter(Context context, List<AdviceUsageBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceUsageBean bean) {
        holder.setText(R.id.tv_advice_usage, bean.getUsageName());
    }


}
