/*
 * Binds department entries to list rows showing the name, bed occupancy, patient count and a
 * marker for the current department. The isOperationOrder flag suppresses the patient count; it
 * can be set through the method of that name or the public field. convert reads the flag on each
 * bind, so changing it affects rows only when they are next bound.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class DepartmentAdapter extends CommonAdapter<PatientDepartmentBean> {


    public Boolean isOperationOrder = false;//是否是手术单

    public DepartmentAdapter(Context context, List<PatientDepartmentBean> datas, int listItemRes) {
        super(context, datas, listItemRes);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void convert(CommonViewHolder holder, PatientDepartmentBean tm) {
        String dpartmentName = tm.getDepartmentName();//科室名称
        if (!StringUtil.StringisEmpty(dpartmentName)){
            // Spaces are removed, and each literal backslash-n pair becomes a real line break. For
            // example, a stored name such as 心内科\n一病区, written with a backslash character,
            // displays on two lines.
            dpartmentName = dpartmentName.replace(" ", "").replace("\\n", "\n");
        }
        String departcode =tm.getDepCode();//科室编号
        holder.setText(R.id.tv_department_selected_name, dpartmentName);

        String isCurrentDepartment = tm.getIsCurrentDepartment();//是否是当前科室 1是，0不是
        int inhosBedNum = tm.getTotalBedNum();
        int useBedNum= tm.getUsedBedNum();
        int treatNum =tm.getPatientNum();
        String userBed = "";
        // With 12 of 40 beds used the text is "12床/共40床". A total of 0 writes an empty string, so
        // a recycled row does not keep another department's count.
        if (inhosBedNum != 0){
            userBed = (useBedNum +"床/"+"共"+inhosBedNum+"床");
            holder.setText(R.id.tv_department_bed_num, userBed);
        }else {
            holder.setText(R.id.tv_department_bed_num, "");
        }
        // When the flag is true, the count view is not written at all and keeps whatever text it
        // had from the layout or an earlier bind.
        if (!isOperationOrder){
            holder.setText(R.id.tv_department_num, treatNum+"人");
        }

        //标记当前科室
        if ("1".equals(isCurrentDepartment)) {
            holder.getView(R.id.iv_department_list_selected).setVisibility(View.VISIBLE);
            holder.setTextColor(R.id.tv_department_selected_name,R.color.blue);
            holder.setTextColor(R.id.tv_department_bed_num,R.color.blue);
        }else if ("0".equals(isCurrentDepartment)){
            holder.setTextColor(R.id.tv_department_selected_name,"#FFFFFFFF");
            holder.setTextColor(R.id.tv_department_bed_num,"#FFFFFFFF");
            holder.getView(R.id.iv_department_list_selected).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void notifyDataChanged(List<PatientDepartmentBean> datas) {
        super.notifyDataChanged(datas);
    }

    public void isOperationOrder(boolean isOperationOrder){
        this.isOperationOrder =isOperationOrder;
    }
}
