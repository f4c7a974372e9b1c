/*
 * Binds each SelectedHospital to a row showing the trimmed organisation name. When getIsSelected
 * returns "0", the text is white and the check mark is hidden; any other value, null included,
 * uses the second colour and shows the mark.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class SelectedHospitalAdapter extends BaseListAdapter<SelectedHospital> {
    public SelectedHospitalAdapter(Context context, List<SelectedHospital> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder2 holder, SelectedHospital hospital) {
        // The organisation name must be non-null, because trim is called on it.
        holder.setText(R.id.tv_select_hospital_name, hospital.getOrgName().trim());
        holder.setTextColor(R.id.tv_select_hospital_name, "0".equals(hospital.getIsSelected()) ? "#FFFFFFFF" : "#FF00AAEE");
        holder.getView(R.id.iv_select_hospital_is_selected).setVisibility("0".equals(hospital.getIsSelected()) ? View.GONE : View.VISIBLE);
    }
}
