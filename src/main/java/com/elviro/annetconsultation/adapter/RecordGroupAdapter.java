/*
 * Binds each record group to a row whose only content is the group name, written through ViewTools
 * into tv_group_name; no other field of the group is shown and no click handling is set here.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class RecordGroupAdapter extends CommonAdapter<Group> {
    public RecordGroupAdapter(Context context, List<Group> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, Group bean) {
        TextView tv_group_name = (TextView) holder.getView(R.id.tv_group_name);
        ViewTools.setTextViewText(tv_group_name,bean.getGroup_name());
    }
}
