/*
 * Binds EMR group rows with the group name and count. A line view is colored blue for the selected
 * group and the common_base_head color for the others.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.EMRGroup;

import java.util.List;

public class EMRListGroupAdapter extends CommonAdapter<EMRGroup> {

    @Override
    public void notifyDataChanged(List<EMRGroup> datas) {
        super.notifyDataChanged(datas);
    }
    public EMRListGroupAdapter(Context context, List<EMRGroup> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, EMRGroup bean) {
        holder.setText(R.id.tv_emr_group_name, bean.getGroupName());
        holder.setText(R.id.tv_emr_group_count, bean.getCount());
        // The else branch is needed because recycled rows would otherwise keep the blue line of an
        // earlier selected group.
        final View view = holder.getView(R.id.tv_emr_group_line);
        if (bean.isSelected()) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.common_base_head));
        }
    }
}
