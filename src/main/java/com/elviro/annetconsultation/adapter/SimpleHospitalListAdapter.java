/*
 * Fills each hospital or department choice row with the bean's organisation name, trimmed of
 * surrounding whitespace; the name must be non-null because trim is called on it directly.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;

import java.util.List;

/**
 * 医院、科室选择列队
 */
public class SimpleHospitalListAdapter extends CommonAdapter<NewHospitalBean> {

    public SimpleHospitalListAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean bean) {
            holder.setText(R.id.tv_setting_hospital_name_set, bean.getOrgName().trim());
    }
}
