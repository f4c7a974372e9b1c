/*
 * Shows medical records in a swipe-menu RecyclerView. Each row carries the patient name, a gender
 * icon, age, department, time, an optional diagnosis line and two status labels. The adapter holds
 * the record list and one click listener, and onBindViewHolder pushes both the record and that
 * listener into the holder on every bind. onCreateContentView only inflates the row content;
 * SwipeMenuAdapter hands the resulting view to onCompatCreateViewHolder, which wraps it in a
 * holder. A row tap goes from the holder's click handler to the listener with the tapped adapter
 * position.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

import static com.elviro.annetconsultation.util.UiUtils.setTextSafe;

public class CustomRecordAdapter extends SwipeMenuAdapter<CustomRecordAdapter.CustomRecordHolder> {

    private final CustomRecordListActivity activity;
    /**
     * This default is replaced by the list passed to the constructor, which is kept as it is; a
     * null list yields zero rows.
     */
    private List<MedicalRecordBean> records = new ArrayList<>();
    /**
     * Shared by every holder: it is set through setListener and copied into each holder when that
     * holder is bound.
     */
    OnItemClickListener listener;

    public CustomRecordAdapter(CustomRecordListActivity context, List<MedicalRecordBean> records) {
        this.activity = context;
        LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custom_record, parent, false);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(CustomRecordHolder viewHolder, int position) {
        viewHolder.bindActivity(activity);
        viewHolder.bindData(records.get(position));
        viewHolder.setListener(listener);
    }

    @Override
    public CustomRecordHolder onCompatCreateViewHolder(View view, int viewType) {
        return new CustomRecordHolder(view);
    }

    /**
     * Looks up all child views once in its constructor and registers itself as the click handler
     * for the whole row.
     */
    static class CustomRecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View itemView;
        private final TextView nameView;
        private final ImageView genderIcon;
        private final TextView ageView;
        private final TextView typeView;
        private final TextView deptView;
        private final TextView diagnosisView;
        private final TextView timeView;
        private final TextView createTypeView;

        OnItemClickListener listener;

        CustomRecordHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.tv_custom_record_name);
            typeView = itemView.findViewById(R.id.tv_custom_record_type);
            genderIcon = itemView.findViewById(R.id.iv_custom_record_gender);
            ageView = itemView.findViewById(R.id.tv_custom_record_age);
            deptView = itemView.findViewById(R.id.tv_custom_record_dept);
            diagnosisView = itemView.findViewById(R.id.tv_custom_record_diagnosis);
            timeView = itemView.findViewById(R.id.tv_custom_record_time);
            createTypeView = itemView.findViewById(R.id.tv_custom_record_create_type);
        }

        public void bindActivity(CustomRecordListActivity activity) {

        }

        /**
         * A null record is logged and the row keeps whatever it showed before. Otherwise a blank
         * name falls back to the unknown-name string. The diagnosis line is hidden when blank, but
         * its text is still set with the label prefix.
         */
        public void bindData(MedicalRecordBean bean) {
            if (bean == null) {
                LogUtils.logWithTag(CustomRecordAdapter.class, "setData ---- bean == null");
                return;
            }
            String name = bean.getPatientName();
            String time = bean.getCreateTime();
            String gender = bean.getPatientGender();
            String dept = bean.getDetail().getTreatDepart();
            String age = bean.getPatientAge();
            String overView = bean.getOverView();
            String state = bean.getTreatType();
            String createType = bean.getState();
            String diag = bean.getDetail().getDiagnosis();

            setTextSafe(nameView, CommonUtil.isBlank(name) ?
                    CommonUtil.getStringRes(R.string.unknown_str) : name);
            // Gender code "1" shows the male icon and "2" the female icon; any other value,
            // including null, hides the icon.
            if ("1".equals(bean.getPatientGender())) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.annet_list_male);
            } else if ("2".equals(bean.getPatientGender())) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.annet_list_female);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
            setTextSafe(ageView, age);
            setTextSafe(deptView, dept);
            setTextSafe(timeView, time);
            diagnosisView.setVisibility(CommonUtil.isBlank(diag) ? View.GONE : View.VISIBLE);
            setTextSafe(diagnosisView, "诊断：" + diag);
            // Both status labels are made visible before their branches, because rows are recycled
            // and an earlier bind may have hidden them.
            typeView.setVisibility(View.VISIBLE);
            // The type label reads getTreatType: "1" shows examine, "2" hospitalized and "3"
            // clinic; anything else hides the label.
            if ("1".equals(state)) {
                setTextSafe(typeView, CommonUtil.getStringRes(R.string.examine));
            } else if ("2".equals(state)) {
                setTextSafe(typeView, CommonUtil.getStringRes(R.string.hospitalized));
            } else if ("3".equals(state)) {
                setTextSafe(typeView, CommonUtil.getStringRes(R.string.clinic));
            } else {
                typeView.setVisibility(View.GONE);
            }
            createTypeView.setVisibility(View.VISIBLE);
            // The create-type label reads getState: "0" shows draft and "2" shows consulted; every
            // other value, "1" included, hides it.
            if ("0".equals(createType)) {
                setTextSafe(createTypeView, CommonUtil.getStringRes(R.string.draft_str));
            } else if ("2".equals(createType)) {
                setTextSafe(createTypeView, CommonUtil.getStringRes(R.string.consultationed_str));
            } else {
                createTypeView.setVisibility(View.GONE);
            }
        }


        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * getAdapterPosition gives the row's current position in the adapter, so it stays correct
         * after items move, unlike the position the row was bound at.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Rows that are already bound keep the previous listener until they are bound again.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
