/*
 * Binds a list of PatientBean records to patient cards in a RecyclerView, one card per record.
 * Each card shows name, bed number, age and patient number, and uses "1" in the gender field to
 * pick the male card background and icon. Three doctor rows appear only when the name is present
 * and the PatientListPresenter says doctor names should be shown. Taps go through the view holder
 * to the OnRecyclerItemClickListener passed in, as an adapter position.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.patientlist.PatientListPresenter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class PatientWrapperGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed in is kept by reference, not copied, and read directly by getItemCount and
     * onBindViewHolder, so changes to it must be followed by the RecyclerView notify calls to be
     * drawn.
     */
    private final List<PatientBean> mData;
    /**
     * Read on every bind, so the doctor rows follow the presenter's current setting each time a
     * card is rebound.
     */
    private final PatientListPresenter patientListPresenter;
    private final OnRecyclerItemClickListener onItemClickListener;

    public PatientWrapperGridAdapter(List<PatientBean> data, OnRecyclerItemClickListener onItemClickListener,
                                     PatientListPresenter patientListPresenter) {
        this.mData = data;
        this.onItemClickListener = onItemClickListener;
        this.patientListPresenter = patientListPresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout's own params apply, while attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_wrapper_grid, parent, false);
        return new PatientWrapperGridAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Set again on every bind because holders are reused across positions and the listener is
        // held per holder.
        recyclerViewHolder.setOnItemClickListener(onItemClickListener);

        PatientBean mPatientBean = mData.get(position);

        // Values are trimmed before display, so surrounding whitespace from the record never
        // reaches the card text.
        String patientName = mPatientBean.getPatientName().trim();
        String bedNo = mPatientBean.getBedNo().trim();
        String genderDisplay = mPatientBean.getGender().trim();
        String age = mPatientBean.getAge().trim();
        String patientNo = mPatientBean.getPatientNo().trim();
        // Only the exact value "1" selects the male background and icon; any other value,
        // including an empty string, falls to the female resources.
        int sexBackgroundRes = "1".equals(genderDisplay) ? R.drawable.shape_card_male_blue_solid_white_stroke
                : R.drawable.shape_card_female_blue_solid_white_stroke;
        recyclerViewHolder.ll_card_main.setBackgroundResource(sexBackgroundRes);
        ViewTools.setTextViewText(recyclerViewHolder.tv_card_patient_name, patientName);
        ViewTools.setBedNum(recyclerViewHolder.tv_card_bed_num, bedNo);
        recyclerViewHolder.iv_card_patient_sex.setImageResource("1".equals(genderDisplay) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        ViewTools.setTextViewText(recyclerViewHolder.tv_card_patient_age, age);
        ViewTools.setTextViewText(recyclerViewHolder.tv_card_patient_sno, patientNo);

        //主治医生
        String doctorName = mPatientBean.getDoctorName();
        // Both conditions must hold. The else branch hides the row, which also clears a row left
        // visible by the previous record in a recycled holder. The same pattern repeats for the
        // admitted and bed doctor rows.
        if (!StringUtil.StringisEmpty(doctorName) && patientListPresenter.isShowDoctorName()) {
            recyclerViewHolder.tv_patient_doctor.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_patient_doctor.setText("主治医生:" + doctorName);
        } else {
            recyclerViewHolder.tv_patient_doctor.setVisibility(View.GONE);
        }

        //收治医生
        String treatmentDoctor = mPatientBean.getAdmittedDoctor();
        if (!StringUtil.StringisEmpty(treatmentDoctor) && patientListPresenter.isShowDoctorName()) {
            recyclerViewHolder.tv_admitted_doctor.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_admitted_doctor.setText("收治医生:" + treatmentDoctor);
        } else {
            recyclerViewHolder.tv_admitted_doctor.setVisibility(View.GONE);
        }

        //管床医生
        String bedDoctor = mPatientBean.getBedDoctor();
        if (!StringUtil.StringisEmpty(bedDoctor) && patientListPresenter.isShowDoctorName()) {
            recyclerViewHolder.tv_bed_doctor.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_bed_doctor.setText("管床医生:" + bedDoctor);
        } else {
            recyclerViewHolder.tv_bed_doctor.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up its views once per inflated card, so binding only sets values and does no tree
     * searches.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnRecyclerItemClickListener onItemClickListener;

        LinearLayout ll_card_main;
        TextView tv_card_patient_name;
        TextView tv_card_bed_num;
        ImageView iv_card_patient_sex;
        TextView tv_card_patient_age;
        TextView tv_card_patient_sno;

        TextView tv_patient_doctor;
        TextView tv_admitted_doctor;
        TextView tv_bed_doctor;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            // The holder itself listens on the whole card, so a tap anywhere on it reports the
            // item.
            itemView.setOnClickListener(this);
            tv_card_patient_name = itemView.findViewById(R.id.tv_card_patient_name);
            tv_card_bed_num = itemView.findViewById(R.id.tv_card_bed_num);
            iv_card_patient_sex = itemView.findViewById(R.id.iv_card_patient_sex);
            tv_card_patient_age = itemView.findViewById(R.id.tv_card_patient_age);
            tv_card_patient_sno = itemView.findViewById(R.id.tv_card_patient_sno);
            ll_card_main = itemView.findViewById(R.id.ll_card_main);

            tv_patient_doctor = itemView.findViewById(R.id.tv_patient_doctor);
            tv_admitted_doctor = itemView.findViewById(R.id.tv_admitted_doctor);
            tv_bed_doctor = itemView.findViewById(R.id.tv_bed_doctor);
        }

        public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition is read at click time, so the reported index reflects the
                // adapter's current position rather than the one at bind time.
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
