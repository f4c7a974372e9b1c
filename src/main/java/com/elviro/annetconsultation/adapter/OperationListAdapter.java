package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class OperationListAdapter extends CommonAdapter<PatientOperationOrderBean> {

    public OperationListAdapter(Context context, List<PatientOperationOrderBean> datas, int resource) {
        super(context, datas, resource);
    }

    @Override
    public void convert(CommonViewHolder holder, PatientOperationOrderBean bean) {
        String patient_name = bean.getPatientName();
        holder.setText(R.id.tv_operation_patient_name, patient_name);
        String operation_sno = bean.getOperationId();
        holder.setText(R.id.tv_operation_sno, operation_sno);
        String is_order = bean.getOperationState();
        // An unmatched state leaves the status text as it was and keeps the green background.
        // Matching is against resource strings, so states must arrive in the app's language.
        int backGround = R.drawable.shape_green_rounded_rectangle;
        if (StringUtil.getResourcesStr(R.string.no_order_str).equals(is_order)) {
            holder.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources().getString(R.string.no_order));
            backGround = R.drawable.shape_gray_rounded_rectangle;
        } else if (StringUtil.getResourcesStr(R.string.have_order_str).equals(is_order)) {
            holder.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources().getString(R.string.is_order));
            backGround = R.drawable.shape_blue_rounded_rectangle;
        } else if (StringUtil.getResourcesStr(R.string.have_complete).equals(is_order)) {
            holder.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources().getString(R.string.is_finish));
            backGround = R.drawable.shape_green_rounded_rectangle;
        }
        //设置状态的背景色
        holder.setBackground(R.id.tv_operation_is_order, backGround);
        // Only "1" selects patient_sex. Any other value, including null or empty, selects
        // patient_sex_women.
        String gender = "1".equals(bean.getPatientGender()) ? StringUtil.getResourcesStr(R.string.patient_sex) : StringUtil.getResourcesStr(R.string.patient_sex_women);
        holder.setText(R.id.tv_operation_sex, gender);
        String age = bean.getPatientAge();
        // Suffixes are appended by plain concatenation, so a null age or bed number shows as
        // "null" before the suffix.
        holder.setText(R.id.tv_operation_age, age + StringUtil.getResourcesStr(R.string.patient_age_name));

        String bed_num = bean.getPatientBedNo();
        holder.setText(R.id.tv_operation_bed_num, bed_num + StringUtil.getResourcesStr(R.string.patient_bed_name));
        String Patient_sno = bean.getPatientSno();
        holder.setText(R.id.tv_operation_patient_sno, Patient_sno);
        String operation_item = bean.getOperationName();
        holder.setText(R.id.tv_operation_item, operation_item);
        String operation_doctor = bean.getSurgeonName();
        holder.setText(R.id.tv_operation_doctor, operation_doctor);
        String assist_doctor1 = bean.getAssistant1();
        String assist_doctor2 = bean.getAssistant2();
        String assist_doctor = "";
        // For example, A and B give "A , B", only B gives "B", and neither gives "". The icon
        // beside it is hidden only in the empty case.
        if (StringUtil.StringisEmpty(assist_doctor1) && StringUtil.StringisEmpty(assist_doctor2)) {
            assist_doctor = "";
        } else if (StringUtil.StringisEmpty(assist_doctor1) && !StringUtil.StringisEmpty(assist_doctor2)) {
            assist_doctor = assist_doctor2;
        } else if (!StringUtil.StringisEmpty(assist_doctor1) && StringUtil.StringisEmpty(assist_doctor2)) {
            assist_doctor = assist_doctor1;
        } else {
            assist_doctor = assist_doctor1 + " , " + assist_doctor2;
        }
        holder.setText(R.id.tv_operation_assist_doctor, assist_doctor, false);
        if (StringUtil.StringisEmpty(assist_doctor)) {
            holder.getView(R.id.iv_operation_assist_doctor).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.iv_operation_assist_doctor).setVisibility(View.VISIBLE);
        }
        String operation_start_time = bean.getOperationTime();
        holder.setText(R.id.tv_operation_time, operation_start_time);
        String operation_room_no = bean.getOperationRoomId();
        // An empty room number shows a single space and hides tv_operation_room, and the same
        // holds for tv_operation_table below.
        if (StringUtil.StringisEmpty(operation_room_no)) {
            holder.setText(R.id.tv_operation_room_num, " ", false);
            holder.getView(R.id.tv_operation_room).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_operation_room_num, "OR： " + operation_room_no, false);
            holder.getView(R.id.tv_operation_room).setVisibility(View.VISIBLE);
        }
        String operationTableNo = bean.getOperationTableId();
        if (StringUtil.StringisEmpty(operationTableNo)) {
            holder.setText(R.id.tv_operation_table_num, " ", false);
            holder.getView(R.id.tv_operation_table).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_operation_table_num, "台数： " + operationTableNo, false);
            holder.getView(R.id.tv_operation_table).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void notifyDataChanged(List<PatientOperationOrderBean> datas) {
        super.notifyDataChanged(datas);
    }
}
