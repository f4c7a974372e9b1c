/*
 * Fills each surgery-order row from a PatientOperationOrderBean: patient details, order number,
 * booking-state badge, operation, surgeon, assistants, time, room and table. The badge text and
 * background follow the state string, compared against string resources. The assistant, room and
 * table sections hide their icon or label when the value is blank.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 手术单列表适配器
 */
public class PatientOperationOrderAdapter extends BaseListAdapter<PatientOperationOrderBean> {


    /**
     * 构造
     * @param context 上下文
     * @param items 手术单列表
     * @param type item布局
     */
    public PatientOperationOrderAdapter(Context context, List<PatientOperationOrderBean> items, int type) {
        super(context, items, type);
    }

    /**
     * 设置数据源
     *
     * @param data 数据源
     */
    @Override
    public void setData(List<PatientOperationOrderBean> data) {
        super.setData(data);
    }

    /**
     * 设置item的数据
     * @param convertView item view
     * @param item 患者手术单数据
     */
    @Override
    public void convert(CommonViewHolder2 convertView, PatientOperationOrderBean item) {
        //病人姓名
        convertView.setText(R.id.tv_operation_patient_name, item.getPatientName());
        //单号
        convertView.setText(R.id.tv_operation_sno, item.getOperationId());
        //设置预约状态
        String operationState = item.getOperationState();
        // Green is the default background. It stays for the completed state and for a state
        // matching none of the three strings, and in that last case the badge text is not set
        // here.
        int i = R.drawable.shape_green_rounded_rectangle;
        // States are matched against string resources, so the bean must carry exactly those texts;
        // a null state matches none of them.
        if (CommonUtil.getStringRes(R.string.no_order_str).equals(operationState)) { //未预约
            i = R.drawable.shape_gray_rounded_rectangle;
            convertView.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources()
                    .getString(R.string.no_order));
        } else if (CommonUtil.getStringRes(R.string.have_order_str).equals(operationState)) { //预约
            convertView.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources()
                    .getString(R.string.is_order));
            i = R.drawable.shape_blue_rounded_rectangle;

        } else if (CommonUtil.getStringRes(R.string.have_complete).equals(operationState)) { //已完成
            convertView.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources()
                    .getString(R.string.is_finish));
        }
        // Applied once after the branches, so every row gets a background whichever state matched.
        convertView.setBackgroundResource(R.id.tv_operation_is_order, i);

        //设置性别
        String patientGender = item.getPatientGender();
        // "1" maps to patient_sex, and every other value, null included, maps to
        // patient_sex_women; calling equals on the literal avoids a null check.
        int genderStrId = "1".equals(patientGender) ? R.string.patient_sex : R.string.patient_sex_women;
        convertView.setText(R.id.tv_operation_sex, CommonUtil.getStringRes(genderStrId));

        //赋值年龄
        convertView.setText(R.id.tv_operation_age, item.getPatientAge()+ CommonUtil.getStringRes(R.string.patient_age_name));

        //设置床号
        convertView.setText(R.id.tv_operation_bed_num, item.getPatientBedNo() + CommonUtil.getStringRes(R.string.patient_bed_name));
        //设置患者SNO
        convertView.setText(R.id.tv_operation_patient_sno, item.getPatientSno());

        //设置项目
        convertView.setText(R.id.tv_operation_item,item.getOperationName());

        //设置主刀医生
        convertView.setText(R.id.tv_operation_doctor, item.getSurgeonName());

        //设置助手
        String name1 = item.getAssistant1();
        String name2 = item.getAssistant2();
        // Merges the two assistants: both blank gives an empty string, only the second gives it
        // alone, both give "A , B" for A and B, and only the first leaves it unchanged.
        if(CommonUtil.isBlank(name1)&&CommonUtil.isBlank(name2)){
            name1 = "";
        } else if(CommonUtil.isBlank(name1)&&!CommonUtil.isBlank(name2)){
            name1 = name2;
        } else if(!CommonUtil.isBlank(name1)&&!CommonUtil.isBlank(name2)){
            name1 = name1+" , "+name2;
        }

        convertView.setTextWithFlag(R.id.tv_operation_assist_doctor, name1,false);

        // INVISIBLE hides the assistant icon but keeps its space, unlike the room and table labels
        // below, which use GONE.
        if(CommonUtil.isBlank(name1)){
            convertView.getView(R.id.iv_operation_assist_doctor).setVisibility(View.INVISIBLE);
        }else{
            convertView.getView(R.id.iv_operation_assist_doctor).setVisibility(View.VISIBLE);
        }
        //设置时间
        convertView.setText(R.id.tv_operation_time, item.getOperationTime());

        //赋值手术房间号
        String roomNo = item.getOperationRoomId();
        // A blank room number writes a single space and removes the room label with GONE.
        // Otherwise the number is shown with its prefix, e.g. 5 gives "OR： 5".
        if(CommonUtil.isBlank(roomNo)){
            convertView.setTextWithFlag(R.id.tv_operation_room_num, " ",false);
            convertView.getView(R.id.tv_operation_room).setVisibility(View.GONE);
        }else{
            convertView.setTextWithFlag(R.id.tv_operation_room_num, "OR： "+roomNo,false);
            convertView.getView(R.id.tv_operation_room).setVisibility(View.VISIBLE);
        }

        //手术台号
        String tableNo = item.getOperationTableId();
        // Same pattern as the room: a blank table number collapses the label, otherwise the number
        // is prefixed, e.g. 2 gives "台数： 2".
        if(CommonUtil.isBlank(tableNo)){
            convertView.setTextWithFlag(R.id.tv_operation_table_num, " ",false);
            convertView.getView(R.id.tv_operation_table).setVisibility(View.GONE);
        }else{
            convertView.setTextWithFlag(R.id.tv_operation_table_num, "台数： "+tableNo,false);
            convertView.getView(R.id.tv_operation_table).setVisibility(View.VISIBLE);
        }

    }

}
