/*
 * Shows PatientNet search results in the same contact-row layout and adds an optional multi-select
 * mode. setShowPitch toggles the checkboxes and redraws every row. While the mode is on, row taps
 * are ignored and checkbox toggles add or remove the patient in a HashSet. onBindViewHolder
 * restores each checkbox from that set, with the holder's binding flag set so that restoring does
 * not count as a user toggle. setData replaces the list without notifying and without clearing the
 * set, so the caller must notify the adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientNet;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetPatientSearchAdapter extends RecyclerView.Adapter<NetPatientSearchAdapter.ViewHolder> {
    private List<PatientNet> mPatientList;
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener onCollectListener;

    public NetPatientSearchAdapter(List<PatientNet> patientList) {
        mPatientList = patientList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_consulting_address_book,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PatientNet patient = mPatientList.get(position);
        if(null == patient)
            return;
        // Checkbox visibility is reapplied on every bind, which overrides the VISIBLE set in the
        // holder constructor.
        holder.rb_pitch.setVisibility(showPitch ? View.VISIBLE:View.GONE);
        // setChecked fires the OnCheckedChangeListener. Without this flag, a reused holder would
        // add or remove the newly bound patient in the set and call the item listener during
        // scrolling.
        holder.binding = true;
        // Membership uses PatientNet's equals and hashCode, since checkedPatients is a HashSet.
        holder.rb_pitch.setChecked(checkedPatients.contains(patient));
        holder.binding = false;
        patient.getCardName();
        String name = patient.getCardName();
        ViewTools.showImage(patient.getHeadImageUrl(),holder.iv_face_image,R.drawable.annet_chat_male);
        String sex = patient.getCardSex();
        // Female is "女", "2" or "F" and male is "男", "1" or "M". Anything else hides the icon.
        if("女".equals(sex) || "2".equals(sex) || "F".equals(sex)){
            holder.iv_patient_sex.setVisibility(View.VISIBLE);
            holder.iv_patient_sex.setImageResource(R.drawable.annet_list_female);
        }else if("男".equals(sex) || "1".equals(sex) || "M".equals(sex)){
            holder.iv_patient_sex.setVisibility(View.VISIBLE);
            holder.iv_patient_sex.setImageResource(R.drawable.annet_list_male);
        }else{
            holder.iv_patient_sex.setVisibility(View.GONE);
        }
        ViewTools.setTextViewText(holder.tv_name,name);
        if(StringUtil.StringisEmpty(patient.getLastInquiryTime())){
            holder.tv_time.setVisibility(View.GONE);
        }else{
            holder.tv_time.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(holder.tv_time,"最近预约：" + patient.getLastInquiryTime());
        }
        // True shows the flag as selected. False makes it INVISIBLE, which keeps its layout space.
        holder.iv_focus_flag.setVisibility(patient.getCollected() ? View.VISIBLE:View.INVISIBLE);
        holder.iv_focus_flag.setSelected(patient.getCollected());
    }

    @Override
    public int getItemCount() {
        return mPatientList == null ? 0: mPatientList.size();
    }
    /**
     * Selection-mode switch. It decides checkbox visibility on bind and blocks row clicks in the
     * holder.
     */
    private Boolean showPitch = false;
    /**
     * Patients ticked by the user. Only the checkbox listener changes it, and onBindViewHolder
     * reads it to restore check state.
     */
    private final Set<PatientNet> checkedPatients = new HashSet<>();
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * True only while onBindViewHolder sets the checkbox, so the change listener can skip
         * programmatic changes.
         */
        boolean binding;
        ImageView iv_face_image;
        TextView tv_name,tv_time;
        ImageView iv_focus_flag,iv_patient_sex;
        CheckBox rb_pitch;
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // Row taps are ignored in selection mode, where the checkbox takes the
                // interaction.
                if(null != onItemClickListener && !showPitch)
                    onItemClickListener.onItemClick(getAdapterPosition());
            });
            iv_face_image = (ImageView) itemView.findViewById(R.id.iv_face_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_patient_sex = (ImageView) itemView.findViewById(R.id.iv_patient_sex);
            iv_focus_flag = (ImageView) itemView.findViewById(R.id.iv_focus_flag);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            rb_pitch = (CheckBox) itemView.findViewById(R.id.rb_pitch);
            rb_pitch.setVisibility(View.VISIBLE);
            rb_pitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Skips changes made during binding.
                    if(binding)
                        return;
                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is detached or being removed, so no list entry
                    // is touched.
                    if(pos != RecyclerView.NO_POSITION){
                        if(b)
                            checkedPatients.add(mPatientList.get(pos));
                        else
                            checkedPatients.remove(mPatientList.get(pos));
                    }
                    // The item listener is also told about each user toggle, even though the
                    // showPitch check blocks row clicks.
                    if(null != onItemClickListener)
                        onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
            iv_focus_flag.setOnClickListener(v -> {
                if(null != onCollectListener)
                    onCollectListener.onItemClick(getAdapterPosition());
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCollectListener(OnItemClickListener onCollectListener){
        this.onCollectListener = onCollectListener;
    }

    /**
     * Replaces the list reference only. checkedPatients keeps its entries, and the caller must
     * notify the adapter.
     */
    public void setData(List<PatientNet> data){
        mPatientList = data;
    }

    public void setShowPitch(boolean showPitch) {
        this.showPitch = showPitch;
        // Rebinds all rows so every checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }
}
