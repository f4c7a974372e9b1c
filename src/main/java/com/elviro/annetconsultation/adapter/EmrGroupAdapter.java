/*
 * Binds EMR groups into list rows with name and count, coloring a line view blue for a selected
 * group and with common_base_head otherwise.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.EMRGroup;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class EmrGroupAdapter extends BaseListAdapter<EMRGroup>{
    public EmrGroupAdapter(Context context, List<EMRGroup> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    public void setData(List<EMRGroup> data) {
        super.setData(data);
    }

    @Override
    public void convert(CommonViewHolder2 viewHolder, EMRGroup item) {
        viewHolder.setText(R.id.tv_emr_group_name,item.getGroupName());
        viewHolder.setText(R.id.tv_emr_group_count,item.getCount());
        View view = viewHolder.getView(R.id.tv_emr_group_line);

        // Both branches set a color, so the line always matches this item's selection state,
        // whatever it showed before.
        if (item.isSelected()){
            view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        }else {
            view.setBackgroundColor(context.getResources().getColor(R.color.common_base_head));
        }
    }
}
