/*
 * Renders Patient entries as contact-list rows with avatar, name, sex icon, last appointment time
 * and a focus flag. The name and avatar come from the patient's info, and a non-empty card name
 * overrides that name. The sex icon comes from the card's sex code. Two callbacks report the
 * adapter position: one for taps on the whole row and one for taps on the focus flag. The list is
 * held by reference from the constructor, so the caller changes it in place and notifies the
 * adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.nethospitaluser.Patient;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class NetPatientAdapter extends RecyclerView.Adapter<NetPatientAdapter.ViewHolder> {
    private final List<Patient> mPatientList;
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener onCollectListener;

    public NetPatientAdapter(List<Patient> patientList) {
        mPatientList = patientList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_consulting_address_book,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Patient patient = mPatientList.get(position);
        if(null == patient)
            return;
        // Name resolution: for example, info name "A" with an empty card name shows "A", and a
        // card name "B" shows "B" whatever the info says.
        String name = null;
        PatientInfo patientInfo = patient.getInfo();
        if(null!=patientInfo){
            name = patientInfo.getName();
            ViewTools.showImage(patientInfo.getHeadImage(),holder.iv_face_image,R.drawable.annet_chat_male);
        }else{
            // With no info, the avatar falls back to the default male drawable.
            ViewTools.showImage(holder.iv_face_image,R.drawable.annet_chat_male);
        }
        PatientCard patientCard = patient.getCard();
        if(null != patientCard){
            if(!StringUtil.StringisEmpty(patientCard.getName()))
                name = patientCard.getName();
            String sex = patientCard.getSex();
            // Female is "女", "2" or "F" and male is "男", "1" or "M". Any other value, including
            // null, hides the icon.
            if("女".equals(sex) || "2".equals(sex) || "F".equals(sex)){
                holder.iv_patient_sex.setVisibility(View.VISIBLE);
                holder.iv_patient_sex.setImageResource(R.drawable.annet_list_female);
            }else if("男".equals(sex) || "1".equals(sex) || "M".equals(sex)){
                holder.iv_patient_sex.setVisibility(View.VISIBLE);
                holder.iv_patient_sex.setImageResource(R.drawable.annet_list_male);
            }else{
                // Every branch sets the icon visibility explicitly, because holders are reused and
                // would otherwise keep the previous row's icon.
                holder.iv_patient_sex.setVisibility(View.GONE);
            }
        }else{
            holder.iv_patient_sex.setVisibility(View.GONE);
        }
        ViewTools.setTextViewText(holder.tv_name,name);
        // An empty last-inquiry time hides the time line entirely instead of showing the label
        // alone.
        if(StringUtil.StringisEmpty(patient.getLastInquiryStartTime())){
            holder.tv_time.setVisibility(View.GONE);
        }else{
            holder.tv_time.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(holder.tv_time,"最近预约：" + patient.getLastInquiryStartTime());
        }
        // Collected is a tri-state: null hides the flag, true shows it selected, and false keeps
        // its space with INVISIBLE and clears the selection. The null check comes first so the
        // unboxing below cannot hit null.
        if(patient.getCollected() == null){
            holder.iv_focus_flag.setVisibility(View.GONE);
        }else{
            holder.iv_focus_flag.setVisibility(patient.getCollected() ? View.VISIBLE:View.INVISIBLE);
            holder.iv_focus_flag.setSelected(patient.getCollected());
        }
    }

    @Override
    public int getItemCount() {
        return mPatientList == null ? 0: mPatientList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_face_image;
        TextView tv_name,tv_time;
        ImageView iv_focus_flag,iv_patient_sex;
        ViewHolder(View itemView) {
            super(itemView);
            // Both click handlers read the listener fields at click time, so setters called after
            // the holders exist still apply.
            itemView.setOnClickListener(v -> {
                if(null != onItemClickListener)
                    onItemClickListener.onItemClick(getAdapterPosition());
            });
            iv_face_image = (ImageView) itemView.findViewById(R.id.iv_face_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_patient_sex = (ImageView) itemView.findViewById(R.id.iv_patient_sex);
            iv_focus_flag = (ImageView) itemView.findViewById(R.id.iv_focus_flag);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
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
}
