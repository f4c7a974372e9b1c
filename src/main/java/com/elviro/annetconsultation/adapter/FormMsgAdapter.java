/*
 * Fills each list row with a form message's title and creation time. No other field of the message
 * is shown.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.FormMsg;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class FormMsgAdapter extends BaseListAdapter<FormMsg> {

    public FormMsgAdapter(Context context, List<FormMsg> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    public void bindView(CommonViewHolder2 holder, FormMsg data) {
        TextView nameView = (TextView) holder.getView(R.id.tv_name);       //名称
        TextView timeView = (TextView) holder.getView(R.id.tv_time);       //时间
        // Both values go through UiUtils.setTextSafe, the same helper the other adapters here use
        // for every text.
        UiUtils.setTextSafe(nameView, data.getTitle());
        UiUtils.setTextSafe(timeView, data.getCreateTime());
    }
}
