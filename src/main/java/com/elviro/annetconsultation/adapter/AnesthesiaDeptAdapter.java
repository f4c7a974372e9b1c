/*
 * Fills one row per department through CommonAdapter.convert. The displayed name may carry a
 * patient count appended to it. The current department is marked with a visible icon and blue
 * text, and other departments show white text with the icon hidden.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * @Description: 手术患者的科室适配器
 */

public class AnesthesiaDeptAdapter extends CommonAdapter<PatientDepartmentBean> {

    public AnesthesiaDeptAdapter(Context context, List<PatientDepartmentBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PatientDepartmentBean bean) {
        // Removes every space, then turns each literal backslash-n pair into a real line break.
        // For example, "Surgery\nWard" sent as text becomes two lines.
        String departmentName = bean.getDepartmentName().replace(" ", "");
        if (!StringUtil.StringisEmpty(departmentName)) {
            departmentName = departmentName.replace("\\n", "\n");
        }
        // 非会议科室且非手术科室时显示患者数
        if (!bean.getDepCode().startsWith("meetingDept") && "0".equals(bean.getIsOpeartion())) {
            // Appends the count after four spaces; for example, "ICU" with 12 patients becomes
            // "ICU    12".
            departmentName += "    " + bean.getPatientNum();
        } else  if ("1".equals(bean.getIsOpeartion())) {
            departmentName += "";
        }
        holder.setText(R.id.tv_department_selected_name, departmentName);

        // 1 当前科室 0 非当前科室
        String isCurrentDepartment = bean.getIsCurrentDepartment();
        // Only "1" and "0" are handled; any other value leaves the icon and colour exactly as the
        // recycled row had them.
        if ("1".equals(isCurrentDepartment)) {
            holder.getView(R.id.iv_department_list_selected).setVisibility(View.VISIBLE);
            holder.setTextColor(R.id.tv_department_selected_name, R.color.blue);
        } else if("0".equals(isCurrentDepartment)) {
            holder.getView(R.id.iv_department_list_selected).setVisibility(View.INVISIBLE);
            holder.setTextColor(R.id.tv_department_selected_name, "#FFFFFFFF");
        }
    }

    @Override
    public void notifyDataChanged(List<PatientDepartmentBean> datas) {
        // Delegates to CommonAdapter.
        super.notifyDataChanged(datas);
    }

}
