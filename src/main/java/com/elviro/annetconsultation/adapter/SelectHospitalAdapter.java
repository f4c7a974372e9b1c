/*
 * Shows hospitals by name with a selection mark in the layout passed to the constructor. An
 * isSelected value of "0" gives white text and hides the mark; any other value, null included,
 * gives blue text and shows it.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.SelectedHospital;

import java.util.List;

public class SelectHospitalAdapter extends CommonAdapter<SelectedHospital> {
    public SelectHospitalAdapter(Context context, List<SelectedHospital> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, SelectedHospital bean) {
        // Whitespace around the name is trimmed before display.
        holder.setText(R.id.tv_select_hospital_name, bean.getOrgName().trim());
        holder.setTextColor(R.id.tv_select_hospital_name, "0".equals(bean.getIsSelected()) ?
                "#FFFFFFFF" : "#FF00AAEE");
        holder.getView(R.id.iv_select_hospital_is_selected).setVisibility(
                "0".equals(bean.getIsSelected()) ?
                        View.GONE : View.VISIBLE);
    }
}
