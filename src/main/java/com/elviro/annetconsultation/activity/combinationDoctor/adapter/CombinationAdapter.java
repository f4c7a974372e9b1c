/*
 * Binds each doctor combination to a row with a cover image, a name, a department, a visit count
 * and a nested doctor list. setCombinations stores the list and sorts each combination's doctors
 * in place, putting entries with no info first and the current doctor ahead of the others. It then
 * refreshes everything. Each CombinationViewHolder owns one DoctorAdapter for its nested
 * RecyclerView, and onBindViewHolder swaps in the bound combination's doctors and its title and
 * id. The show-QR button and the doctor rows open QrCodeFragment through the FragmentManager given
 * to the constructor.
 */
package com.elviro.annetconsultation.activity.combinationDoctor.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.combinationDoctor.QrCodeFragment;
import com.elviro.annetconsultation.bean.combination.DoctorCombination;
import com.elviro.annetconsultation.bean.combination.DoctorCombinationInfo;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CombinationAdapter extends RecyclerView.Adapter<CombinationAdapter.CombinationViewHolder> {

    public CombinationAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private List<DoctorCombinationInfo> combinations;
    private FragmentManager fragmentManager;

    @Override
    public void onBindViewHolder(@NonNull @NotNull CombinationAdapter.CombinationViewHolder holder, int position) {

        DoctorCombinationInfo combinationInfo = combinations.get(position);

        // The holder's DoctorAdapter is reused when the row is recycled, so each bind replaces its
        // doctor list and, below, its QR title and id.
        holder.doctorAdapter.setDoctors(combinationInfo.getDoctorInfoList());

        DoctorCombination combination = combinationInfo.getCombination();
        // With no combination, the header views and QR title/id are cleared.
        if (combination != null) {
            holder.doctorAdapter.setCombinationInfo(combination.getName(), combination.getId());
            UiUtils.loadImage(combination.getCoverImage(), holder.coverImage);
            holder.nameText.setText(combination.getName());
            holder.departmentText.setText(combination.getDepartmentName());
        } else {
            holder.doctorAdapter.setCombinationInfo(null, null);
            holder.coverImage.setImageDrawable(null);
            holder.nameText.setText(null);
            holder.departmentText.setText(null);
        }

        holder.receivedNumberText.setText(String.valueOf(combinationInfo.getTeamVisits()));
    }

    @NonNull
    @NotNull
    @Override
    public CombinationAdapter.CombinationViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combination_qr_code, parent, false);
        return new CombinationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Before the first setCombinations call, or after a call with null, the list has no rows.
        return combinations == null ? 0 : combinations.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCombinations(List<DoctorCombinationInfo> combinations) {
        // The caller's list is kept as is, and the sort below reorders the doctor lists inside it.
        this.combinations = combinations;
        if (combinations != null) {
            for (DoctorCombinationInfo combinationInfo : combinations) {
                if (combinationInfo.getDoctorInfoList() != null) {
                    // Entries with null info come first, then the current doctor, then everyone
                    // else. Collections.sort is stable, so the rest keep their order. For example,
                    // [A, me, null-info, B] becomes [null-info, me, A, B]. The current doctor id
                    // is read from FeatureSwitch on every comparison.
                    Collections.sort(combinationInfo.getDoctorInfoList(), (o1, o2) -> {

                        if (o1.getInfo() == null) {
                            return o2.getInfo() == null ? 0 : -1;
                        }

                        if (o2.getInfo() == null) {
                            return 1;
                        }

                        if (Objects.equals(FeatureSwitch.getCurrentDoctorId(), o1.getInfo().getDoctorId())) {
                            return Objects.equals(FeatureSwitch.getCurrentDoctorId(), o2.getInfo().getDoctorId()) ? 0 : -1;
                        }

                        if (Objects.equals(FeatureSwitch.getCurrentDoctorId(), o2.getInfo().getDoctorId())) {
                            return 1;
                        }

                        return 0;
                    });
                }

            }
        }
        // One full refresh covers both the new list and the reordering.
        notifyDataSetChanged();
    }

    public class CombinationViewHolder extends RecyclerView.ViewHolder {

        public CombinationViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.show_qr_code).setOnClickListener(this::onShowQrClick);

            coverImage = itemView.findViewById(R.id.cover_image);
            nameText = itemView.findViewById(R.id.name);
            departmentText = itemView.findViewById(R.id.departmentName);
            receivedNumberText = itemView.findViewById(R.id.received_number);

            RecyclerView recyclerView = itemView.findViewById(R.id.rv_doctor_list);
            // Any view's context in the item serves for the nested layout manager.
            recyclerView.setLayoutManager(new LinearLayoutManager(receivedNumberText.getContext()));
            recyclerView.setAdapter(doctorAdapter);
        }

        private void onShowQrClick(View view) {
            // The combination is looked up again by the holder's current position at click time,
            // because the holder may have been rebound since construction.
            DoctorCombination combination = combinations.get(getAdapterPosition()).getCombination();
            if (combination != null) {
                QrCodeFragment.newInstance(combination.getName(),
                                combination.getId(), null, true)
                        .show(fragmentManager, "QrCodeFragment");
            }
        }

        /**
         * The initializer runs right after super(itemView), before the rest of the constructor
         * body, so the nested RecyclerView gets this adapter. The outer fragmentManager is set
         * already, since holders are only created after the outer constructor has finished.
         */
        private final DoctorAdapter doctorAdapter = new DoctorAdapter(fragmentManager);

        private final ImageView coverImage;
        private final TextView nameText;
        private final TextView departmentText;
        private final TextView receivedNumberText;

    }

}
