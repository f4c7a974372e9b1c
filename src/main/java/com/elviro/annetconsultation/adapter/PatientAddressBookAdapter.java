/*
 * Lists patients with avatar, name, sex icon, last appointment time and a collected flag, built
 * from a Patient whose info and card parts may each be absent. The name comes from the info and is
 * replaced by the card's name when that is not blank. Row taps and taps on the flag icon go to two
 * separate listeners. The holders read those listeners at click time, so they may be set after
 * rows exist.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.Patient;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class PatientAddressBookAdapter extends RecyclerView.Adapter<PatientAddressBookAdapter.PatientAddressViewHolder> {

    /**
     * 数据
     */
    private final List<Patient> patients;
    private OnItemClickListener clickListener;
    private OnItemClickListener focusListener;

    public PatientAddressBookAdapter(List<Patient> patients) {
        this.patients = patients;
    }

    @Override
    public void onBindViewHolder(@NonNull PatientAddressViewHolder holder, int position) {
        // Starts null, so a patient with no info and no non-blank card name passes a null name to
        // setTextSafe.
        String patientName = null;
        Patient patient = patients.get(position);
        if (patient == null) {
            // A null entry returns before any view is touched, so the row keeps its previous
            // content.
            return;
        }
        PatientInfo info = patient.getInfo();
        if (info != null) {
            patientName = info.getName();
            // The head image loads with the male avatar as placeholder; without info, the same
            // drawable is set directly.
            UiUtils.loadImageWithPlaceholder(info.getHeadImage(), holder.faceImage, R.drawable.annet_chat_male);
        } else {
            UiUtils.loadImageRes(holder.faceImage, R.drawable.annet_chat_male);
        }

        PatientCard card = patient.getCard();

        // When the card is null, the sex icon is hidden.
        if (card != null) {
            if (!CommonUtil.isBlank(card.getName())) {
                patientName = card.getName();
            }
            // Female matches "女", "2" or "F", and male matches "男", "1" or "M"; any other card sex
            // hides the icon.
            if ("女".equals(card.getSex()) || "2".equals(card.getSex()) || "F".equals(card.getSex())) {
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.sexIcon.setImageResource(R.drawable.annet_list_female);
            } else if ("男".equals(card.getSex()) || "1".equals(card.getSex()) || "M".equals(card.getSex())) {
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.sexIcon.setImageResource(R.drawable.annet_list_male);
            } else {
                holder.sexIcon.setVisibility(View.GONE);
            }
        } else {
            holder.sexIcon.setVisibility(View.GONE);
        }

        UiUtils.setTextSafe(holder.nameView, patientName);

        // A blank time hides the line; otherwise it is shown with the "最近预约：" prefix.
        if (CommonUtil.isBlank(patient.getLastInquiryStartTime())) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(holder.timeView, "最近预约：" + patient.getLastInquiryStartTime());
        }
        // A null flag removes the icon (GONE), false keeps its space (INVISIBLE), and true shows
        // it in the selected state.
        if (patient.getCollected() == null) {
            holder.focusIcon.setVisibility(View.GONE);
        } else {
            holder.focusIcon.setVisibility(!patient.getCollected() ? View.INVISIBLE : View.VISIBLE);
            holder.focusIcon.setSelected(patient.getCollected());
        }

    }

    @NonNull
    @Override
    public PatientAddressViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_consulting_address_book, viewGroup, false);
        return new PatientAddressViewHolder(rootView);
    }

    class PatientAddressViewHolder extends RecyclerView.ViewHolder {
        ImageView faceImage;
        TextView nameView;
        ImageView sexIcon;
        ImageView focusIcon;
        TextView timeView;

        PatientAddressViewHolder(View rootView) {
            super(rootView);
            // The method references read the adapter's listeners when tapped, so listeners set
            // later need no rebind.
            rootView.setOnClickListener(this::onItemClick);
            faceImage = (ImageView) rootView.findViewById(R.id.iv_face_image);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            sexIcon = (ImageView) rootView.findViewById(R.id.iv_patient_sex);
            focusIcon = (ImageView) rootView.findViewById(R.id.iv_focus_flag);
            timeView = (TextView) rootView.findViewById(R.id.tv_time);
            focusIcon.setOnClickListener(this::onFocusClick);
        }


        private void onItemClick(View v) {
            if (clickListener != null) {
                // The position may be NO_POSITION during layout changes and is passed on
                // unchecked.
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        private void onFocusClick(View v) {
            if (focusListener != null) {
                focusListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * 设置点击listener
     *
     * @param focusListener the listener
     */
    public void setFocusListener(OnItemClickListener focusListener) {
        // No rebind is needed because the holders read this field on each tap.
        this.focusListener = focusListener;
    }

    @Override
    public int getItemCount() {
        return patients == null ? 0 : patients.size();
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
