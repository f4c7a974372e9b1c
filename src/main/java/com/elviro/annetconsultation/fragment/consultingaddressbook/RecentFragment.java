/*
 * Sets up a list of recent patient cards backed by an inline RecyclerView adapter over
 * recentCards. Each row is inflated from the address-book item layout and bound by
 * PatientViewHolder, which shows the name and a sex icon. The adapter reports zero rows while
 * recentCards is null, and the root view is built only on the first onCreateView.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class RecentFragment extends Fragment {

    private RecyclerView.Adapter<PatientViewHolder> adapter;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * The adapter reads this on every count and every bind, and null counts as an empty list.
     */
    private List<PatientCard> recentCards;

    /**
     * Holds the row's views. bind fills only the name and the sex icon and leaves the face, focus
     * flag and time views as inflated.
     */
    private static class PatientViewHolder extends RecyclerView.ViewHolder {

        ImageView faceImageView;
        TextView nameView;
        ImageView sexView;
        ImageView focusFlagView;
        TextView timeView;

        PatientViewHolder(View view) {
            super(view);
            faceImageView = view.findViewById(R.id.iv_face_image);
            nameView = view.findViewById(R.id.tv_name);
            sexView = view.findViewById(R.id.iv_patient_sex);
            focusFlagView = view.findViewById(R.id.iv_focus_flag);
            timeView = view.findViewById(R.id.tv_time);
        }

        /**
         * A null card leaves the row's views as they were, which for a recycled holder means the
         * previous row's content.
         */
        void bind(PatientCard patientCard) {
            if (patientCard == null) {
                return;
            }
            UiUtils.setTextSafe(nameView, patientCard.getName());
            // The sex values "女" or "2" select the female icon, and anything else, null included,
            // shows the male icon.
            if ("女".equals(patientCard.getSex()) || "2".equals(patientCard.getSex())) {
                sexView.setImageResource(R.drawable.annet_list_female);
            } else {
                sexView.setImageResource(R.drawable.annet_list_male);
            }
        }

    }

    private void initRecyclerView() {
        // 获取RecyclerView
        recyclerView = rootView.findViewById(R.id.rv_patient);
        // 创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 设置adapter
       adapter = new RecyclerView.Adapter<PatientViewHolder>() {

            @Override
            @NonNull
            public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
                return new PatientViewHolder(LayoutInflater.from(parent.getContext())
                                                  .inflate(R.layout.item_consulting_address_book, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull PatientViewHolder holder,
                                         int position) {
                // Rows are bound by position, so positions must stay within recentCards while the
                // list is shown.
                holder.bind(recentCards.get(position));
            }

            @Override
            public int getItemCount() {
                return recentCards == null ? 0 : recentCards.size();
            }
        };

        recyclerView.setAdapter(adapter);
    }

    private void initData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Builds the view and the adapter only once, and later calls return the cached root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recent, container, false);
            initRecyclerView();
            initData();
        }
        return rootView;
    }
}
