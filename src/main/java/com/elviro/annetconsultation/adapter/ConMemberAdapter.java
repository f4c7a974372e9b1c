/*
 * Binds consultation members to selection rows showing department, name and hospital. Every field
 * is set or hidden on each bind, so recycled rows never show values from an earlier member.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class ConMemberAdapter extends CommonAdapter<ConsultationMember> {

    public ConMemberAdapter(Context context, List<ConsultationMember> datas, final int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, final ConsultationMember bean) {
        if (bean == null){
            return ;
        }
        // Visibility is set in both directions because a recycled row may have been hidden for an
        // earlier member.
        if (!StringUtil.StringisEmpty(bean.getDepartmentName())){
            //部门为"♥"时视为无部门，不显示
            if("\u2665".equals(bean.getDepartmentName())){
                holder.getView(R.id.tv_select_contrast_department).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.tv_select_contrast_department).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_select_contrast_department, bean.getDepartmentName());
            }
        }else{
            holder.getView(R.id.tv_select_contrast_department).setVisibility(View.GONE);
        }
        // The name falls back to the user id and then to empty text; for example an empty name
        // with user id "u1" shows "u1".
        if (!StringUtil.StringisEmpty(bean.getName())){
            holder.setText(R.id.tv_select_contrast_name, bean.getName());
        }else{
            if (!StringUtil.StringisEmpty(bean.getUserId())){
                holder.setText(R.id.tv_select_contrast_name, bean.getUserId());
            }else{
                holder.setText(R.id.tv_select_contrast_name, "");
            }
        }

        if(!StringUtil.StringisEmpty(bean.getOrgName())){
            holder.setText(R.id.tv_select_hospital, bean.getOrgName());
        }else{
            holder.setText(R.id.tv_select_hospital, "");
        }
    }
}
