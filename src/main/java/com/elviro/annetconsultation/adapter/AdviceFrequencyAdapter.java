/*
 * Binds advice-frequency rows: for each AdviceFrequencyBean the base list adapter supplies, it
 * puts the frequency code and its description into the row layout passed as resource. That layout
 * must contain tv_frequency_code and tv_frequency_desc, because holder.getView looks the views up
 * by those ids.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AdviceFrequencyAdapter extends BaseListAdapter<AdviceFrequencyBean> {

    public AdviceFrequencyAdapter(Context context, List<AdviceFrequencyBean> items, int resource) {
        super(context, items, resource);
    }

    @Override
    public void bindView(CommonViewHolder2 holder, AdviceFrequencyBean item) {
        UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_frequency_code), item.getFrequencyCode());
        UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_frequency_desc), item.getFrequencyDescription());

    }
}
