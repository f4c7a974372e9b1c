/*
 * Shows inpatient cards in a grid. Each PatientBean supplies name, bed number, a background and
 * icon chosen by sex, age and patient number, plus up to three doctor lines. The doctor lines
 * appear only when the presenter reports a special hospital and the name is not blank. The click
 * listener is fixed at construction and handed to each holder at bind, and a tap reports the
 * holder's adapter position.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.patientlist.PatientListPresenter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class PatientCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AttachmentClickListener listener;

    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    private final List<PatientBean> patients;
    private final PatientListPresenter config;

    public PatientCardAdapter(List<PatientBean> patients, AttachmentClickListener listener, PatientListPresenter config) {
        this.patients = patients;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PatientCardViewHolder.
        PatientCardViewHolder viewHolder = (PatientCardViewHolder) holder;
        viewHolder.setListener(listener);
        PatientBean bean = patients.get(position);
        // These five fields are trimmed directly, so each must be non-null.
        String name = bean.getPatientName().trim();
        String bedNum = bean.getBedNo().trim();
        String sex = bean.getGender().trim();
        String age = bean.getAge().trim();
        String sno = bean.getPatientNo().trim();
        // Only "1" selects the male background and icon; every other value, blank included, gets
        // the female ones.
        int backgroundRes = "1".equals(sex) ? R.drawable.shape_card_male_blue_solid_white_stroke : R.drawable.shape_card_female_blue_solid_white_stroke;
        viewHolder.cardLayout.setBackgroundResource(backgroundRes);
        UiUtils.setTextSafe(viewHolder.patientNameView, name);
        // The bed number goes through setPatientBedName rather than plain text setting.
        UiUtils.setPatientBedName(viewHolder.bedNumView, bedNum);
        int iconRes = "1".equals(sex) ? R.drawable.annet_list_male : R.drawable.annet_list_female;
        viewHolder.sexIcon.setImageResource(iconRes);
        UiUtils.setTextSafe(viewHolder.ageView, age);
        UiUtils.setTextSafe(viewHolder.snoView, sno);
        String patientDoctorName = bean.getDoctorName();
        // Each doctor line needs both a non-blank name and a special hospital. With a special
        // hospital but a blank name the line is GONE, and with a name but no special hospital it
        // is GONE too.
        if (!CommonUtil.isBlank(patientDoctorName) && config.isSpecialHospital()) {
            viewHolder.patientDoctorView.setVisibility(View.VISIBLE);
            // The line reads the "主治医生:" prefix followed directly by the name.
            viewHolder.patientDoctorView.setText("主治医生:".concat(patientDoctorName));
        } else {
            viewHolder.patientDoctorView.setVisibility(View.GONE);
        }
        String admittedDoctorName = bean.getAdmittedDoctor();
        if (!CommonUtil.isBlank(admittedDoctorName) && config.isSpecialHospital()) {
            viewHolder.admittedDoctorView.setVisibility(View.VISIBLE);
            // The same rule applies here with the "收治医生:" prefix.
            viewHolder.admittedDoctorView.setText("收治医生:".concat(admittedDoctorName));
        } else {
            viewHolder.admittedDoctorView.setVisibility(View.GONE);
        }
        String bedDoctorName = bean.getBedDoctor();
        if (!CommonUtil.isBlank(bedDoctorName) && config.isSpecialHospital()) {
            viewHolder.bedDoctorView.setVisibility(View.VISIBLE);
            // The same rule applies here with the "管床医生:" prefix.
            viewHolder.bedDoctorView.setText("管床医生:".concat(bedDoctorName));
        } else {
            viewHolder.bedDoctorView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_wrapper_grid, parent, false);
        return new PatientCardViewHolder(root);
    }

    private class PatientCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView patientNameView;
        TextView bedNumView;
        ImageView sexIcon;
        TextView ageView;
        TextView snoView;
        LinearLayout cardLayout;
        TextView patientDoctorView;
        TextView admittedDoctorView;
        TextView bedDoctorView;
        /**
         * Assigned at every bind from the adapter's constructor listener.
         */
        private AttachmentClickListener listener;

        PatientCardViewHolder(View root) {
            super(root);
            root.setOnClickListener(this);
            patientNameView = (TextView) root.findViewById(R.id.tv_card_patient_name);
            bedNumView = (TextView) root.findViewById(R.id.tv_card_bed_num);
            sexIcon = (ImageView) root.findViewById(R.id.iv_card_patient_sex);
            ageView = (TextView) root.findViewById(R.id.tv_card_patient_age);
            snoView = (TextView) root.findViewById(R.id.tv_card_patient_sno);
            cardLayout = (LinearLayout) root.findViewById(R.id.ll_card_main);
            patientDoctorView = (TextView) root.findViewById(R.id.tv_patient_doctor);
            admittedDoctorView = (TextView) root.findViewById(R.id.tv_admitted_doctor);
            bedDoctorView = (TextView) root.findViewById(R.id.tv_bed_doctor);
        }

        public void setListener(AttachmentClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position may be NO_POSITION during layout changes and is passed on as is.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
