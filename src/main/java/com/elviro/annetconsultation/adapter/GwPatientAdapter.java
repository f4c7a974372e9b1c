/*
 * Shows consulting patients in a RecyclerView, each row with a gender icon, name, birth date or
 * age, admission or clinic number, ID card and phone. Row taps and taps on the follow flag go to
 * two separate listeners, each receiving the adapter position. ViewHolder is an inner class, so
 * its click handlers read the adapter's listener fields at click time and pick up listeners set
 * after the rows were created. setData swaps the list reference without notifying, so the caller
 * must refresh the adapter afterwards.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientGw;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * 功能描述 ：咨询人员列表adpater
 */

public class GwPatientAdapter extends RecyclerView.Adapter<GwPatientAdapter.ViewHolder> {
    private List<PatientGw> mPatientList;

    public GwPatientAdapter(List<PatientGw> patientList) {
        this.mPatientList = patientList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_consulting_gw, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PatientGw patient = mPatientList.get(position);
        // A null entry returns early and leaves the recycled row showing whatever it was last
        // bound to.
        if (patient == null) return;
        // Gender may arrive as a Chinese character, a numeric code or a letter: 女, 2 and F select
        // the female icon, 男, 1 and M the male icon, and any other value, null included, hides the
        // icon because equals is called on the literal.
        if ("女".equals(patient.getPatientGender()) || "2".equals(patient.getPatientGender()) ||
                "F".equals(patient.getPatientGender())) {
            holder.iv_patient_sex.setVisibility(View.VISIBLE);
            holder.iv_patient_sex.setImageResource(R.drawable.annet_list_female);
        } else if ("男".equals(patient.getPatientGender()) || "1".equals(patient.getPatientGender()) ||
                "M".equals(patient.getPatientGender())) {
            holder.iv_patient_sex.setVisibility(View.VISIBLE);
            holder.iv_patient_sex.setImageResource(R.drawable.annet_list_male);
        } else {
            holder.iv_patient_sex.setVisibility(View.GONE);
        }
        //姓名
        ViewTools.setTextViewText(holder.tv_name, patient.getPatientName());
        // Each value is joined to its label by string concatenation, so a null value appears as
        // the text null after the label.
        holder.tv_time.setText("出生日期/年龄：" + patient.getPatientBirthday());
        holder.tv_pno.setText("住院/门诊号：" + patient.getPatientSno());
        holder.tv_id.setText("身份证：" + patient.getPatientIdCard());
        holder.tv_phone.setText("电话：" + patient.getPatientTel());

        // The follow flag is hidden on every bind, so its click listener fires only if other code
        // makes it visible.
        holder.iv_focus_flag.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder never indexes it.
        return mPatientList == null ? 0 : mPatientList.size();
    }

    /**
     * 列表item点击监听器
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 关注标识点击事件监听
     */
    private OnItemClickListener onCollectListener;

    public void setOnCollectListener(OnItemClickListener onCollectListener) {
        this.onCollectListener = onCollectListener;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards so the list redraws.
     */
    public void setData(List<PatientGw> patientList) {
        this.mPatientList = patientList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_face_image;//患者头像
        TextView tv_name;//患者名
        ImageView iv_patient_sex;//患者性别
        ImageView iv_focus_flag;//是否关注标识
        TextView tv_time;//患者出生日期/年龄
        TextView tv_phone;//患者电话
        TextView tv_id;//患者身份证号
        TextView tv_pno;//患者住院/门诊号

        ViewHolder(View itemView) {
            super(itemView);
            // The listener field is read when the tap happens, so a listener still null at that
            // moment drops the tap.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
            iv_face_image = itemView.findViewById(R.id.iv_face_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_patient_sex = itemView.findViewById(R.id.iv_patient_sex);
            iv_focus_flag = itemView.findViewById(R.id.iv_focus_flag);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_id = itemView.findViewById(R.id.tv_id);
            tv_pno = itemView.findViewById(R.id.tv_pno);
            // Same pattern as the row click, but routed to the separate collect listener.
            iv_focus_flag.setOnClickListener(v -> {
                if (onCollectListener != null) {
                    onCollectListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }


}
