/*
 * Binds a member row in a selection list, showing the department, name and hospital. Each field
 * has a fallback when empty.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class MemberListAdapter extends CommonAdapter<ConsultationMember> {
    public MemberListAdapter(Context context, List<ConsultationMember> datas, int layoutid) {
        super(context, datas, layoutid);
    }

    @Override
    public void convert(CommonViewHolder holder, ConsultationMember bean) {
        // The department view is hidden when the value is empty or is exactly "♥". Otherwise it is
        // shown and filled. Visibility is set in every branch because rows are recycled.
        if (!StringUtil.StringisEmpty(bean.getDepartmentName())){
            if ("♥".equals(bean.getDepartmentName())){
                holder.getView(R.id.tv_select_contrast_department).setVisibility(View.GONE);
            }else {
                holder.getView(R.id.tv_select_contrast_department).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_select_contrast_department,bean.getDepartmentName());
            }
        }else {
            holder.getView(R.id.tv_select_contrast_department).setVisibility(View.GONE);
        }
        // The name falls back to the user id, then to the empty string, so a recycled row never
        // keeps another member's name.
        if (!StringUtil.StringisEmpty(bean.getName())){
            holder.setText(R.id.tv_select_contrast_name,bean.getName());
        }else if (!StringUtil.StringisEmpty(bean.getUserId())){
            holder.setText(R.id.tv_select_contrast_name,bean.getUserId());
        }else {
            holder.setText(R.id.tv_select_contrast_name,"");
        }
        // The hospital is cleared to the empty string when missing, for the same recycling reason.
        if (!StringUtil.StringisEmpty(bean.getOrgName())){
            holder.setText(R.id.tv_select_hospital,bean.getOrgName());
        }else {
            holder.setText(R.id.tv_select_hospital,"");
        }
    }
}
