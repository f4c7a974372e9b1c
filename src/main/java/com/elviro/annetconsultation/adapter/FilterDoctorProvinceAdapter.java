/*
 * Binds each province row in a filter list. Every row shows the province name; a selected province
 * gets a white background and a visible check mark, and the others get a gray background with the
 * mark hidden.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ProvinceBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class FilterDoctorProvinceAdapter extends CommonAdapter<ProvinceBean> {
    /**
     * These fields are overwritten on every convert, so they refer only to the views of the most
     * recently bound row.
     */
    private LinearLayout ll_filter_province;
    private TextView ll_filter_province_name;
    private ImageView ll_filter_province_general_right;

    public FilterDoctorProvinceAdapter(Context context, List<ProvinceBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, ProvinceBean bean) {
        ll_filter_province = (LinearLayout) holder.getView(R.id.ll_filter_province);
        ll_filter_province_name = (TextView) holder.getView(R.id.ll_filter_province_name);
        ll_filter_province_general_right = (ImageView) holder.getView(R.id.ll_filter_province_general_right);

        ViewTools.setTextViewText(ll_filter_province_name,bean.getProvinceName());

        if (bean.isSelect()){
            ll_filter_province.setBackgroundResource(R.color.common_bg_white);
            ll_filter_province_general_right.setVisibility(View.VISIBLE);
        }else {
            ll_filter_province.setBackgroundResource(R.color.common_bg_gray);
            // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a
            // row is selected.
            ll_filter_province_general_right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void notifyDataChanged(List<ProvinceBean> datas) {
        super.notifyDataChanged(datas);
    }
}
