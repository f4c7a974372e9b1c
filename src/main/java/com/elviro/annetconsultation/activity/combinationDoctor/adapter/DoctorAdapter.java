/*
 * Lists the doctors of one combination, with one footer row at the end that toggles how many rows
 * are shown. While showSelfOnly is false, the count is capped at two rows: one doctor plus the
 * footer. Clicking the footer flips the flag and refreshes the list, so every row then appears.
 * getItemViewType marks the last position as the footer, and onCreateViewHolder and
 * onBindViewHolder branch on that type. A doctor click opens QrCodeFragment in member mode, using
 * the title and combination id set through setCombinationInfo.
 */
package com.elviro.annetconsultation.activity.combinationDoctor.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.combinationDoctor.QrCodeFragment;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DoctorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NetHospitalUserInfo> doctors;

    private String title;

    private Long combinationId;

    /**
     * The flag is toggled only by the footer. While it is false the list is collapsed, and while
     * it is true the full count is used.
     */
    private boolean showSelfOnly = false;

    public DoctorAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private FragmentManager fragmentManager;

    @Override
    public int getItemCount() {

        // The footer always adds one row. For example, five doctors give 6, which is capped to 2
        // (the first doctor plus the footer) while collapsed. A null or empty list gives 1, the
        // footer alone.
        int count = 1;

        if (doctors != null) {
            // 多了一项底部页脚项
            count = doctors.size() + 1;
        }

        if (!showSelfOnly) {
            // 仅显示1-2项
            return Math.min(count, 2);
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, so every smaller position indexes doctors
        // directly.
        if (getItemCount() - 1 == position) {
            return 1;
        }
        return 0;
    }

    public void setCombinationInfo(String title, Long combinationId) {
        this.title = title;
        this.combinationId = combinationId;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDoctors(List<NetHospitalUserInfo> doctors) {
        // The toggle is not reset here, so a recycled outer row keeps its expanded or collapsed
        // state for the next combination it shows.
        this.doctors = doctors;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The footer's label and its icon's selected state both follow showSelfOnly.
            viewHolder.titleText.setText(showSelfOnly ? "仅展示自己" : "显示全部成员");
            viewHolder.tipIcon.setSelected(showSelfOnly);
        } else {
            DoctorViewHolder viewHolder = (DoctorViewHolder) holder;
            // The position is safe to use as an index because doctor rows come before the footer
            // and the count never exceeds doctors.size() + 1.
            NetHospitalUserInfo doctor = doctors.get(position);
            // Rows whose doctor or info is null are shown blank.
            if (doctor == null || doctor.getInfo() == null) {
                viewHolder.headImage.setImageDrawable(null);
                viewHolder.nameText.setText("");
                viewHolder.positionText.setText("");
                viewHolder.departmentText.setText("");
                return;
            }
            DoctorInfo doctorInfo = doctor.getInfo();

            UiUtils.loadImage(doctorInfo.getHeadImage(), viewHolder.headImage);
            viewHolder.nameText.setText(doctorInfo.getName());
            viewHolder.positionText.setText(doctorInfo.getPosition());
            viewHolder.departmentText.setText(doctorInfo.getDepartment());
        }
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // View type 0 is a doctor row and any other type is the footer, matching the values from
        // getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_qr_code, parent, false);
            viewHolder = new DoctorViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * 医生项
     */
    public class DoctorViewHolder extends RecyclerView.ViewHolder {

        public DoctorViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this::onDoctorClick);

            headImage = itemView.findViewById(R.id.headImage);
            nameText = itemView.findViewById(R.id.name);
            positionText = itemView.findViewById(R.id.position);
            departmentText = itemView.findViewById(R.id.department);
        }

        private void onDoctorClick(View view) {
            DoctorInfo doctorInfo = doctors.get(getAdapterPosition()).getInfo();
            if (doctorInfo != null) {
                // Member mode sends false for the combination-code flag, so QrCodeFragment uses
                // the member endpoint with this doctor's id turned into a string.
                QrCodeFragment.newInstance(title, combinationId, String.valueOf(doctorInfo.getDoctorId()), false)
                        .show(fragmentManager, "QrCodeFragment");
            }
        }

        private final ImageView headImage;
        private final TextView nameText;
        private final TextView positionText;
        private final TextView departmentText;

    }

    /**
     * 页脚 点击在显示全部成员与仅显示前两项之间切换
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            tipIcon = itemView.findViewById(R.id.iv_tip);

            itemView.setOnClickListener(this::onFooterClick);
        }


        @SuppressLint("NotifyDataSetChanged")
        private void onFooterClick(View view) {
            // Flipping the flag changes getItemCount, so the whole list is refreshed to add or
            // remove rows.
            showSelfOnly = !showSelfOnly;
            notifyDataSetChanged();
        }

        private final TextView titleText;
        private final ImageView tipIcon;

    }
}
