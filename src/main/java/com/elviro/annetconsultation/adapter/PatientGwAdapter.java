/*
 * Lists patients in a RecyclerView with the item_consulting_gw layout, showing name, a gender
 * icon, birthday or age, admission or outpatient number, ID card and phone, each with a fixed
 * Chinese label. Clicks on the whole row go to itemClickListener and clicks on the focus icon go
 * to focusClickListener, each with the adapter position and only when that listener is set. The
 * focus icon itself is hidden on every bind.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.PatientGw;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class PatientGwAdapter extends RecyclerView.Adapter<PatientGwAdapter.PatientGwViewHolder> {
    /**
     * Given at construction and replaceable through setPatients. A null list yields zero rows,
     * while a null entry inside the list is allowed and bound as an empty row.
     */
    private List<PatientGw> patients;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener focusClickListener;
    public PatientGwAdapter(List<PatientGw> patients){
        this.patients = patients;
    }

    @NonNull
    @Override
    public PatientGwViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_consulting_gw, viewGroup, false);
        return new PatientGwViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientGwViewHolder viewHolder, int position) {
        PatientGw patient = patients.get(position);
        // A null entry clears the row and returns early, so a recycled holder shows nothing stale.
        if(patient == null){
            viewHolder.sexView.setVisibility(View.GONE);
            viewHolder.focusView.setVisibility(View.GONE);
            viewHolder.nameView.setText("");
            viewHolder.timeView.setText("");
            viewHolder.pnoView.setText("");
            viewHolder.idView.setText("");
            viewHolder.phoneView.setText("");
            return;
        }
        // Gender is accepted as a Chinese character, a digit code or a letter. "女", "2" or "F"
        // pick the female icon, "男", "1" or "M" pick the male icon, and anything else, null
        // included, hides the icon.
        if ("女".equals(patient.getPatientGender()) || "2".equals(patient.getPatientGender()) || "F".equals(patient.getPatientGender())) {
            viewHolder.sexView.setVisibility(View.VISIBLE);
            viewHolder.sexView.setImageResource(R.drawable.annet_list_female);
        } else if ("男".equals(patient.getPatientGender()) || "1".equals(patient.getPatientGender()) || "M".equals(patient.getPatientGender())) {
            viewHolder.sexView.setVisibility(View.VISIBLE);
            viewHolder.sexView.setImageResource(R.drawable.annet_list_male);
        } else {
            viewHolder.sexView.setVisibility(View.GONE);
        }
        UiUtils.setTextSafe(viewHolder.nameView, patient.getPatientName());
        // Plain string concatenation puts each label in front of the raw field value.
        viewHolder.timeView.setText("出生日期/年龄：" + patient.getPatientBirthday());
        viewHolder.pnoView.setText("住院/门诊号：" + patient.getPatientSno());
        viewHolder.idView.setText("身份证：" + patient.getPatientIdCard());
        viewHolder.phoneView.setText("电话：" + patient.getPatientTel());
        // The focus icon is hidden for every bound patient as well as for empty rows.
        viewHolder.focusView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return patients == null ? 0 : patients.size();
    }

    public void setPatients(List<PatientGw> patients) {
        // Only replaces the reference; the RecyclerView redraws after the caller notifies the
        // adapter.
        this.patients = patients;
    }

    class PatientGwViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        ImageView sexView;
        ImageView focusView;
        TextView timeView;
        TextView phoneView;
        TextView idView;
        TextView pnoView;

        /**
         * Row and focus-icon clicks are wired once here, when the holder is created. They look up
         * the listener and position only when clicked, so later setItemClickListener calls take
         * effect for rows that already exist.
         */
        PatientGwViewHolder(View view) {
            super(view);
            view.setOnClickListener(this::onItemClick);
            ImageView faceView = view.findViewById(R.id.iv_face_image);
            nameView = view.findViewById(R.id.tv_name);
            sexView = view.findViewById(R.id.iv_patient_sex);
            focusView = view.findViewById(R.id.iv_focus_flag);
            timeView = view.findViewById(R.id.tv_time);
            phoneView = view.findViewById(R.id.tv_phone);
            idView = view.findViewById(R.id.tv_id);
            pnoView = view.findViewById(R.id.tv_pno);
            focusView.setOnClickListener(this::onFocusClick);
        }

        private void onItemClick(View view) {
            if (itemClickListener != null) {
                int position = getAdapterPosition();
                itemClickListener.onItemClick(position);
            }
        }

        private void onFocusClick(View view) {
            if (focusClickListener != null) {
                int position = getAdapterPosition();
                focusClickListener.onItemClick(position);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
