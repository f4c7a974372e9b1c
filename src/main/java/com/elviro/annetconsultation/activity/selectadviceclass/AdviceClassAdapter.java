/*
 * Binds each advice class bean to a list row by writing its order name into the tv_advice_type
 * text view. The row layout comes from the layout id given to the constructor.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.CommonAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.AdviceClassBean;

import java.util.List;

public class AdviceClassAdapter extends CommonAdapter<AdviceClassBean> {


    public AdviceClassAdapter(Context context, List<AdviceClassBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceClassBean bean) {
        holder.setText(R.id.tv_advice_type, bean.getOrderName());
    }
}
