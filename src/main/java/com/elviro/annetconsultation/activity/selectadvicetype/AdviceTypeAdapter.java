/*
 * Displays advice types in a list: for each AdviceTypeBean, convert writes only the bean's order
 * name into the row's text view.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.adapter.CommonAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.AdviceTypeBean;

import java.util.List;

public class AdviceTypeAdapter extends CommonAdapter<AdviceTypeBean> {

    /**
     * The layout passed as layoutId must contain a view with id tv_advice_type, because convert
     * sets text on it.
     */
    public AdviceTypeAdapter(Context context, List<AdviceTypeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AdviceTypeBean adviceTypeBean) {
        holder.setText(R.id.tv_advice_type, adviceTypeBean.getOrderName());
    }
}
