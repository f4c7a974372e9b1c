/*
 * Binds department entries to rows with a name, a combined patient-and-bed line, and a tip label.
 * The current department takes SkinTheme's selected text colour. The tip view is visible only for
 * the entry named "系统收藏的".
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class DepartmentsAdapter extends CommonAdapter<PatientDepartmentBean> {

    public DepartmentsAdapter(Context context, List<PatientDepartmentBean> datas, int listItemRes) {
        super(context, datas, listItemRes);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void convert(CommonViewHolder holder, PatientDepartmentBean tm) {
        String dpartmentName = tm.getDepartmentName();//科室名称
        if (!StringUtil.StringisEmpty(dpartmentName)){
            dpartmentName = StringUtil.trimBlackStr(dpartmentName);
        }
        holder.setText(R.id.tv_department_name, dpartmentName);

        String isCurrentDepartment = tm.getIsCurrentDepartment();//是否是当前科室 1是，0不是
        int treatNum =tm.getPatientNum();
        int usedBedNum= tm.getUsedBedNum();
        int inhosBedNum = tm.getTotalBedNum();
        // The patient count always appears, and beds are appended only when the total is non-zero.
        // 5 patients with 3 of 20 beds used gives "5人 3床/共20床"; with no beds it gives just "5人".
        String info = treatNum+"人";
        if (inhosBedNum != 0){
            info += " " +usedBedNum+"床/"+"共"+inhosBedNum+"床";
        }
        holder.setText(R.id.tv_department_info, info);

        // "1" applies the theme's selected colour and "0" applies black. Any other value leaves
        // the colours the recycled row had before.
        if ("1".equals(isCurrentDepartment)) {
            holder.setTextColor(R.id.tv_department_name,SkinTheme.AppTextColorSelect());
            holder.setTextColor(R.id.tv_department_info,SkinTheme.AppTextColorSelect());
        }else if ("0".equals(isCurrentDepartment)){
            holder.setTextColor(R.id.tv_department_name,R.color.common_font_black);
            holder.setTextColor(R.id.tv_department_info,R.color.common_font_black);
        }

        // Visibility is set in both branches so a recycled row never keeps the tip from another
        // department.
        if (!StringUtil.StringisEmpty(dpartmentName) && dpartmentName.equals("系统收藏的")){
            holder.getView(R.id.tv_item_tip).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.tv_item_tip).setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDataChanged(List<PatientDepartmentBean> datas) {
        super.notifyDataChanged(datas);
    }

}
