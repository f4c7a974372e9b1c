/*
 * Shows each PACSTopMoreBean as one text line holding its type name and count, through the
 * CommonAdapter holder; the aggregate row gets a label from a string resource instead.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSTopMoreBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class PacsTypeListAdapter extends CommonAdapter<PACSTopMoreBean> {

    public PacsTypeListAdapter(Context context, List<PACSTopMoreBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PACSTopMoreBean item) {
        holder.setText(R.id.tv_pacstype_name_count, item.getPacsType() + "    " + item.getPacsCount());
        // The combined text is written first and then overwritten for the "ALL" row, so that row
        // shows only the resource label and not the literal name and count.
        if ("ALL".equals(item.getPacsType())) {
            holder.setText(R.id.tv_pacstype_name_count, StringUtil.getResourcesStr(R.string.read_all_have));
        }

    }

    /**
     * Only forwards to the base class and adds no behavior of its own.
     */
    @Override
    public void notifyDataChanged(List<PACSTopMoreBean> datas) {
        super.notifyDataChanged(datas);
    }
}
