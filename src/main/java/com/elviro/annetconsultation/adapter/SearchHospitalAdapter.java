/*
 * Shows hospital search results in a list, one row per NewHospitalBean, by writing each bean's
 * organisation name into the row's TextView from CommonAdapter's convert hook.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class SearchHospitalAdapter extends CommonAdapter<NewHospitalBean> {
    private final List<NewHospitalBean> mData;

    public SearchHospitalAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mData = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean hospitalBean) {
        TextView tv_hospital_item = (TextView) holder.getView(R.id.tv_hospital_item);
        // A null bean is skipped rather than dereferenced, so this method sets no text for that
        // row.
        if (hospitalBean != null)
            ViewTools.setTextViewText(tv_hospital_item, hospitalBean.getOrgName());
    }

    @Override
    public void notifyDataChanged(List<NewHospitalBean> list) {
        // Adds nothing to the inherited refresh; the new result list goes straight to
        // CommonAdapter.
        super.notifyDataChanged(list);
    }

}
