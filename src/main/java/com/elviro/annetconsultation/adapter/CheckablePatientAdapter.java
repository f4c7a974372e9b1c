/*
 * Lists patients with an optional checkbox on each row and keeps the checked set across scrolling
 * and rebinding. checkedNets holds the checked PatientNet objects by identity, so objects in a
 * list passed to setNets start unchecked unless they are the same instances. setSelectable shows
 * or hides every row's checkbox and redraws the list. While rows are selectable, a plain row tap
 * no longer reaches the click listener, and a user checkbox change calls that listener instead.
 * Each holder's binding flag keeps the programmatic setChecked during bind from being treated as a
 * user change.
 */
package com.elviro.annetconsultation.adapter;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.PatientNet;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class CheckablePatientAdapter extends RecyclerView.Adapter<CheckablePatientAdapter.CheckablePatientViewHolder> {

    private OnItemClickListener clickListener;
    private OnItemClickListener focusListener;
    private List<PatientNet> nets;
    /**
     * Membership depends on the exact instance, not on PatientNet.equals, so the list must keep
     * the same objects for checks to persist.
     */
    private final Set<PatientNet> checkedNets = Collections.newSetFromMap(new IdentityHashMap<PatientNet, Boolean>());
    /**
     * Only ever assigned from primitives here and unboxed when bind and row clicks read it.
     */
    private Boolean selectable = false;

    public CheckablePatientAdapter(List<PatientNet> nets) {
        this.nets = nets;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckablePatientViewHolder holder, int position) {
        PatientNet patient = nets.get(position);
        // A null entry returns before any view is touched, so the row keeps what its previous
        // binding showed.
        if (patient == null)
            return;

        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The binding flag wraps setChecked. Without it, restoring a recycled checkbox would fire
        // the change listener, alter checkedNets and call the click listener.
        holder.binding = true;
        holder.checkBox.setChecked(checkedNets.contains(patient));
        holder.binding = false;
        String patientName = patient.getCardName();
        patientName = patient.getCardName();
        UiUtils.loadImageWithPlaceholder(patient.getHeadImageUrl(),holder.faceImage,R.drawable.annet_chat_male);
        // Female matches "女", "2" or "F", and male matches "男", "1" or "M"; any other value,
        // including null, hides the icon.
        if ("女".equals(patient.getCardSex()) || "2".equals(patient.getCardSex()) || "F".equals(patient.getCardSex())) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.sexIcon.setImageResource(R.drawable.annet_list_female);
        } else if ("男".equals(patient.getCardSex()) || "1".equals(patient.getCardSex()) || "M".equals(patient.getCardSex())) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.sexIcon.setImageResource(R.drawable.annet_list_male);
        } else {
            holder.sexIcon.setVisibility(View.GONE);
        }
        UiUtils.setTextSafe(holder.nameView,patientName);
        // A blank time hides the line; otherwise the line is shown with the "最近预约：" prefix.
        if (CommonUtil.isBlank( patient.getLastInquiryTime())) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(holder.timeView,"最近预约：" + patient.getLastInquiryTime());
        }
        // Not collected keeps the icon's space (INVISIBLE) rather than removing it, and the
        // selected state mirrors the flag.
        holder.focusIcon.setVisibility(!patient.getCollected() ? View.INVISIBLE : View.VISIBLE);
        holder.focusIcon.setSelected(patient.getCollected());
    }

    @NonNull
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public CheckablePatientViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = layoutInflater.inflate(R.layout.item_consulting_address_book, viewGroup, false);
        return new CheckablePatientViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return nets == null ? 0 : nets.size();
    }


    class CheckablePatientViewHolder extends RecyclerView.ViewHolder  {
        ImageView faceImage;
        TextView nameView;
        ImageView sexIcon;
        ImageView focusIcon;
        TextView timeView;
        CheckBox checkBox;
        boolean binding;

        @RequiresApi(api = Build.VERSION_CODES.N)
        CheckablePatientViewHolder(View rootView) {
            super(rootView);
            rootView.setOnClickListener(this::onItemClick);
            faceImage = (ImageView) rootView.findViewById(R.id.iv_face_image);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            sexIcon = (ImageView) rootView.findViewById(R.id.iv_patient_sex);
            focusIcon = (ImageView) rootView.findViewById(R.id.iv_focus_flag);
            timeView = (TextView) rootView.findViewById(R.id.tv_time);
            checkBox = (CheckBox) rootView.findViewById(R.id.rb_pitch);
            // Every bind sets visibility again from selectable, so this value holds only until the
            // row's first bind.
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (binding) {
                        return;
                    }
                    // The position is checked against NO_POSITION before nets is indexed, so a
                    // toggle during a layout change leaves the set untouched.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (isChecked) {
                            checkedNets.add(nets.get(position));
                        } else {
                            checkedNets.remove(nets.get(position));
                        }
                    }
                    if (clickListener != null) {
                        // The listener is called even when the position was NO_POSITION and then
                        // receives -1.
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            focusIcon.setOnClickListener(this::onFocusClick);
        }


        private void onItemClick(View v) {
            // In selectable mode a row tap is ignored, so selection happens only through the
            // checkbox.
            if (clickListener != null && !selectable) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        private void onFocusClick(View v) {
            if (focusListener != null) {
                focusListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public void setNets(List<PatientNet> nets) {
        // No notify call follows; the caller refreshes the view. checkedNets is kept, and since it
        // matches by identity, only instances that are reused stay checked.
        this.nets = nets;
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // A full redraw lets every visible row pick up the new checkbox visibility in
        // onBindViewHolder.
        this.notifyDataSetChanged();
    }



}
