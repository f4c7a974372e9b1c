/*
 * Lists hospitals by trimmed name and marks the current one with a visible check icon and blue
 * text, while other rows get a hidden icon and white text.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;

import java.util.List;

//医院列表适配器
public class HospitalListAdapter extends CommonAdapter<NewHospitalBean> {
    public HospitalListAdapter(Context context, List<NewHospitalBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, NewHospitalBean bean) {
        /*设置医院名称*/
        holder.setText(R.id.tv_hospital_selected_name, bean.getOrgName().trim());

        // getIsSelected returns a Boolean that is unboxed by the if below, so it must not be null;
        // getOrgName above must also be non-null for trim.
        Boolean isCurrentHospital = bean.getIsSelected();
        TextView tv_hospital_selected_name = holder.getView(R.id.tv_hospital_selected_name);
        //是否是当前选中的医院
        if (isCurrentHospital) {
            holder.getView(R.id.iv_hospital_list_selected).setVisibility(View.VISIBLE);
            tv_hospital_selected_name.setTextColor(Color.parseColor("#FF00AAEE"));
        } else {
            // INVISIBLE keeps the icon's space in the layout, and both branches set icon and
            // colour so a recycled row never keeps the previous row's state.
            holder.getView(R.id.iv_hospital_list_selected).setVisibility(View.INVISIBLE);
            tv_hospital_selected_name.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }
}
