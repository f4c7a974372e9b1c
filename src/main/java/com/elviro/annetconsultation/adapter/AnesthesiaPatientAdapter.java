/*
 * Fills one anesthesia patient row per AnesthesiaPatientBean for the list base adapter. convert
 * looks up each TextView of the row layout through the view holder and writes the bean's fields
 * into it with UiUtils. Gender and age are turned into display text first. The bed number goes
 * through UiUtils.setPatientBedName rather than being set as plain text.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AnesthesiaPatientAdapter extends BaseListAdapter<AnesthesiaPatientBean>{


    public AnesthesiaPatientAdapter(Context context, List<AnesthesiaPatientBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void setData(List<AnesthesiaPatientBean> data) {
        // Only hands the list to the base class; no extra state is kept here.
        super.setData(data);
    }

    @Override
    public void convert(CommonViewHolder2 viewHolder, AnesthesiaPatientBean patientBean) {
        TextView opPatientName = (TextView) viewHolder.getView(R.id.tv_op_as_patient_name);
        UiUtils.setTextSafe(opPatientName,patientBean.getPatientName());
        TextView asName = (TextView) viewHolder.getView(R.id.tv_as_name);
        UiUtils.setTextSafe(asName,patientBean.getAsMethod());
        TextView asState = (TextView) viewHolder.getView(R.id.tv_op_state);
        UiUtils.setTextSafe(asState, patientBean.getOpState());
        // A gender code of exactly "1" picks the patient_sex string; any other value, null
        // included, picks patient_sex_women.
        String genderStr = CommonUtil.getStringRes("1".equals(patientBean.getPatientGender())
                ? R.string.patient_sex : R.string.patient_sex_women);
        TextView patientGender = (TextView) viewHolder.getView(R.id.tv_op_as_patient_gender);
        UiUtils.setTextSafe(patientGender, genderStr);
        // The age suffix string is appended only when the age text lacks it. For example, "30"
        // becomes "30" plus the suffix, while a value that already carries the suffix is shown
        // unchanged.
        String ageStr = patientBean.getPatientAge().contains(CommonUtil.getStringRes(R.string.patient_age_name))
                ? patientBean.getPatientAge() : patientBean.getPatientAge() +
                CommonUtil.getStringRes(R.string.patient_age_name);
        TextView patientAge = (TextView) viewHolder.getView(R.id.tv_op_as_patient_age);
        UiUtils.setTextSafe(patientAge, ageStr);
        TextView roomId = (TextView) viewHolder.getView(R.id.tv_op_as_patient_bed_num);
        UiUtils.setPatientBedName(roomId, patientBean.getBedNo());
        TextView patientNo = (TextView) viewHolder.getView(R.id.tv_op_as_patient_no);
        UiUtils.setTextSafe(patientNo, patientBean.getPatientNo());
        TextView opName = (TextView) viewHolder.getView(R.id.tv_operation_name);
        UiUtils.setTextSafe(opName, patientBean.getOpName());
        TextView opDoctor = (TextView) viewHolder.getView(R.id.tv_operation_doctor);
        UiUtils.setTextSafe(opDoctor, patientBean.getOpDoctorName());
        TextView asDoctor = (TextView) viewHolder.getView(R.id.tv_operation_anesthesia_doctor);
        UiUtils.setTextSafe(asDoctor, patientBean.getAsDoctorName());
        TextView opTime = (TextView) viewHolder.getView(R.id.tv_operation_time);
        UiUtils.setTextSafe(opTime, patientBean.getOpStartTime());
        TextView opRoomNo = (TextView) viewHolder.getView(R.id.tv_operation_room_num);
        // The room number is shown after an "OR " prefix, so room 5 reads "OR 5".
        UiUtils.setTextSafe(opRoomNo, "OR " + patientBean.getOpRoomNo());
    }
}
