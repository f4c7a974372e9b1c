/*
 * Binds department names to a selectable list for the base list adapter. The selected entry gets a
 * white background and a right arrow; every other entry gets a gray background and no arrow.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class DeptListAdapter extends BaseListAdapter<DeptListBean> {

    /**
     * These three fields hold the views of whichever row convert handled last, and each call
     * overwrites them.
     */
    private LinearLayout sectionLayout;
    private TextView sectionNameView;
    private ImageView rightArrowView;

    public DeptListAdapter(Context context, List<DeptListBean> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    public void setData(List<DeptListBean> data) {
        super.setData(data);
    }

    @Override
    public void convert(CommonViewHolder2 holder, DeptListBean deptListBean) {
        sectionLayout = (LinearLayout) holder.getView(R.id.ll_select_section);
        sectionNameView = (TextView) holder.getView(R.id.ll_select_section_name);
        rightArrowView = (ImageView) holder.getView(R.id.iv_select_section_name_general_right);
        UiUtils.setTextSafe(sectionNameView, deptListBean.getSectionName());
        if (deptListBean.isSelect()) {
            sectionLayout.setBackgroundResource(R.color.common_bg_white);
            rightArrowView.setVisibility(View.VISIBLE);
        } else {
            sectionLayout.setBackgroundResource(R.color.common_bg_gray);
            // INVISIBLE rather than GONE keeps the arrow's space, so names line up across selected
            // and unselected rows.
            rightArrowView.setVisibility(View.INVISIBLE);
        }
    }
}
