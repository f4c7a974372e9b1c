/*
 * Shows network hospital search results, one row per NetHospltalBean, by writing each bean's
 * hospital name into the row's TextView from CommonAdapter's convert hook.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class SearchNetHospitalAdapter extends CommonAdapter<NetHospltalBean> {
    private final List<NetHospltalBean> mData;

    public SearchNetHospitalAdapter(Context context, List<NetHospltalBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mData = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, NetHospltalBean hospitalBean) {
        TextView tv_hospital_item = (TextView) holder.getView(R.id.tv_hospital_item);
        // There is no null check here, so every entry in the list must be non-null or this call
        // throws a NullPointerException.
        ViewTools.setTextViewText(tv_hospital_item,hospitalBean.getHospitalName());
    }

    @Override
    public void notifyDataChanged(List<NetHospltalBean> list) {
        // Only forwards the new list to CommonAdapter, adding no behaviour of its own.
        super.notifyDataChanged(list);
    }


}
