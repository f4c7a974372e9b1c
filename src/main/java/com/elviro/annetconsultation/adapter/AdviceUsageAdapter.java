/*
 * Binds each advice-usage item into a list row by writing its usage description into the row's
 * text view, using the shared base list adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceUsage;
import com.elviro.hospital.szykyy.R;

import java.util.List;

import static com.elviro.annetconsultation.util.UiUtils.setTextSafe;

public class AdviceUsageAdapter extends BaseListAdapter<AdviceUsage> {

    public AdviceUsageAdapter(Context context, List<AdviceUsage> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindItem(CommonViewHolder2 holder, AdviceUsage item) {
        // The cast relies on tv_advice_usage in the row layout being a TextView.
        TextView textView = (TextView) holder.getView(R.id.tv_advice_usage);
        setTextSafe(textView, item.getUsageDescription());
    }
}
