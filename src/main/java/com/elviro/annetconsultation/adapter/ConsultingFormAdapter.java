/*
 * Binds each FormMsg to a row of the given layout, writing its title into tv_name and its creation
 * time into tv_time through the shared adapter base.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.FormMsg;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class ConsultingFormAdapter extends CommonAdapter<FormMsg> {
    public ConsultingFormAdapter(Context context, List<FormMsg> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Both view ids must exist in the layout id passed to the constructor, or the casts and text
     * writes have no view to act on.
     */
    @Override
    public void convert(CommonViewHolder holder, FormMsg bean) {
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_name),bean.getTitle());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_time),bean.getCreateTime());
    }

}
