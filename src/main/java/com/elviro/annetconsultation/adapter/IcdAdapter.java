/*
 * Binds ICD entries into list rows, showing the code and the name joined by one space, so code
 * "A01" with name "X" displays as "A01 X".
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.hospital.szykyy.R;

import java.util.List;

import static com.elviro.annetconsultation.util.UiUtils.setTextSafe;

public class IcdAdapter extends BaseListAdapter<ICDBean> {

    public IcdAdapter(Context context, List<ICDBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void setItems(List<ICDBean> items) {
        super.setItems(items);
    }

    @Override
    public void bindItem(CommonViewHolder2 holder, ICDBean item) {
        TextView textView = (TextView) holder.getView(R.id.tv_icd10_item);
        setTextSafe(textView, item.getIcdCode()+" "+item.getName());
    }
}
