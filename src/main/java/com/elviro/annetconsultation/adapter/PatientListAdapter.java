/*
 * Renders a patient list in a RecyclerView, one row per PatientBean. onBindViewHolder reads the
 * bean's fields, changes an in-hospital state to discharged when a real discharge time exists,
 * then fills the row's texts and icons and picks which views are visible for three row kinds:
 * consultation, in-hospital and other patients. Row taps go through the holder to an
 * OnItemClickListener, with the position saved as the row tag, and taps on the tag icon go to a
 * FollowPatientHelper. Both listeners are optional and may be set at any time, since they are read
 * only when a click happens.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.FollowPatientHelper;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 患者列表 适配器类
 */
public class PatientListAdapter extends RecyclerView.Adapter<PatientListAdapter.PatientViewHolder> {

    /**
     * Keeps the caller's list reference; a null list shows as an empty list.
     */
    public PatientListAdapter(List<PatientBean> patientBeans) {
        this.patients = patientBeans;
    }

    private final List<PatientBean> patients;
    private OnItemClickListener itemClickListener;
    private FollowPatientHelper attentionListener;

    @Override
    public void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {

        // The position is stored before the null check, so the row click handler can still read it
        // for a null entry.
        holder.itemView.setTag(position);
        PatientBean bean = patients.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (bean == null) {
            return;
        }
        String name = bean.getPatientName();
        String bedId = bean.getBedNo(); // 床号
        String sex = bean.getGender();
        String age = bean.getAge();
        String department = bean.getDeptName(); // 科室
        String hospitalIdValue = bean.getPatientNo(); // 流水号
        String PatientStartTime = bean.getPatientStartTime(); // 入院时间， 在院时
        String DaysOnInhospital = ""; // 入院天数
        if (!CommonUtil.isBlank(PatientStartTime)) { // 如果PatientStartTime不是空，则判断是否为新入院
            // DaysOnInhospital stays empty when there is no start time, which later blanks the day
            // count and keeps the new-admission badge hidden.
            DaysOnInhospital = CommonUtil.getDaysSince(PatientStartTime);
        }
        String nursingLevel = bean.getNursingGrade();
        String inhospitalStatus = bean.getPatientState();
        String treatType = bean.getTreatType();
        // 已有有效出院时间的患者按出院处理
        if ("1".equals(inhospitalStatus) && !CommonUtil.isBlank(bean.getPatientEndTime()) && !bean.getPatientEndTime().contains("1900-01-01")) {
            inhospitalStatus = "0";
            // The changed state is written back to the bean, so getPatientState calls further down
            // and on later binds also see "0".
            bean.setPatientState(inhospitalStatus);
        }
        String follow = bean.getConcerned();

        // 刷新数据
        holder.nameView.setText(name);
        // The bed text is the bed number followed by the patient_bed_name string, or empty when
        // there is no bed number.
        String bedString = CommonUtil.isBlank(bedId) ? "" : bedId + CommonUtil.getStringRes(R.string.patient_bed_name);
        holder.bedView.setText(bedString);
        // Only "1" shows the male icon; any other value, null included, shows the female icon.
        holder.sexView.setImageResource("1".equals(sex) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        holder.ageView.setText(age);
        // Turns the two-character text backslash-n found in department names into a real line
        // break.
        String formatDept = department.replace("\\n", "\n");
        holder.departmentView.setText(formatDept);
        // Falls back to getPatientSno when the patient number is blank.
        holder.hospitalIdView.setText(CommonUtil.isBlank(hospitalIdValue) ? bean.getPatientSno() : hospitalIdValue);
        if ("1".equals(inhospitalStatus)) {
            holder.inHospitalView.setVisibility(View.VISIBLE);
        } else {
            holder.inHospitalView.setVisibility(View.GONE);
        }

        // Discharged rows show both dates only when start and end are both present; states other
        // than "0" and "1" leave the time text as the recycled row had it.
        if ("0".equals(inhospitalStatus)) {
            if (CommonUtil.isBlank(PatientStartTime) || CommonUtil.isBlank(bean.getPatientEndTime())) {
                holder.timeView.setText("");
            } else {
                holder.timeView.setText(("入/出院日期:" + PatientStartTime + "/" + bean.getPatientEndTime()).trim());
            }
        } else if ("1".equals(inhospitalStatus)) {
            if (!CommonUtil.isBlank(PatientStartTime)) {
                holder.timeView.setText(PatientStartTime);
            } else {
                holder.timeView.setText("");
            }
        }
        // Runs after the state-based text, so for treat type "1" this outpatient-date text
        // replaces it.
        if ("1".equals(treatType)) {
            if (!CommonUtil.isBlank(PatientStartTime)) {
                holder.timeView.setText("门诊日期:" + PatientStartTime);
            } else {
                holder.timeView.setText("");
            }
        }

        if ("1".equals(bean.getPatientState())) {
            if (!CommonUtil.isBlank(DaysOnInhospital)) {
                // times_day_str is used as a format string with the day count as its argument.
                holder.daysView.setText(String.format(CommonUtil.getStringRes(R.string.times_day_str), DaysOnInhospital));
            } else {
                holder.daysView.setText("");
            }
        }
        // A blank patient number gets a fixed label, since the value shown then comes from
        // getPatientSno; treat types other than 0 to 3 leave the label unchanged.
        if (CommonUtil.isBlank(hospitalIdValue)) {
            holder.hospitalIdNameView.setText("流水号：");
        } else {
            if ("0".equals(treatType) || "2".equals(treatType)) {
                holder.hospitalIdNameView.setText(CommonUtil.getStringRes(R.string.patient_sno_name));
            } else if ("1".equals(treatType) || "3".equals(treatType)) {
                holder.hospitalIdNameView.setText(CommonUtil.getStringRes(R.string.outpatient_service_name));
            }
        }

        // A null treat type is mapped to "", which lands in default and clears the icon instead of
        // throwing in the string switch.
        switch (treatType == null ? "" : treatType) {
            case "1": // 门诊
                // In each case a concerned value of "1" selects the follow variant of the icon,
                // and anything else selects the normal one.
                holder.attentionView.setImageResource("1".equals(follow) ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "2":
                // Uses the state after the discharge-time change, so type "2" rows with a valid
                // end time get the out-of-hospital icon.
                if ("0".equals(inhospitalStatus)) {
                    holder.attentionView.setImageResource("1".equals(follow) ? R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                } else {
                    holder.attentionView.setImageResource("1".equals(follow) ? R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                }
                break;
            case "3": // 急诊
                holder.attentionView.setImageResource("1".equals(follow) ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
            case "4":
                holder.attentionView.setImageResource("1".equals(follow) ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                break;
            default:
                holder.attentionView.setImageDrawable(null);
                break;
        }
        // The listener is replaced on every bind so that it captures the bean now shown in this
        // holder.
        holder.attentionView.setOnClickListener((v) -> onAttentionClicked(holder, bean, v));

        // Dept numbers starting with meetingDept mark consultation rows, which hide every detail
        // view except name and department.
        if (bean.getDeptNo().startsWith("meetingDept")) { // 会诊列表
            holder.bedView.setVisibility(View.GONE);
            holder.ageView.setVisibility(View.GONE);
            holder.sexView.setVisibility(View.GONE);
            holder.hospitalIdNameView.setVisibility(View.GONE);
            holder.hospitalIdView.setVisibility(View.GONE);
            holder.inHospitalView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.daysView.setVisibility(View.GONE);
            holder.newView.setVisibility(View.GONE);
            holder.nursingLevelView.setVisibility(View.GONE);
            holder.attentionView.setVisibility(View.GONE);
        } else if ("1".equals(bean.getPatientState())) { // 会诊列表以外在院病人
            holder.bedView.setVisibility(View.VISIBLE);
            holder.ageView.setVisibility(View.VISIBLE);
            holder.sexView.setVisibility(View.VISIBLE);
            holder.hospitalIdNameView.setVisibility(View.VISIBLE);
            holder.hospitalIdView.setVisibility(View.VISIBLE);
            holder.inHospitalView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.daysView.setVisibility(View.VISIBLE);

            /**
             * 默认病人是否是新入院
             */
            String isOnHospitalNew = CommonUtil.getStringRes(R.string.patient_new_in_hospital);
            // Hidden first so a recycled row does not keep the badge; it shows only when exactly
            // one day has passed since admission.
            holder.newView.setVisibility(View.GONE);
            if ("1".equals(DaysOnInhospital)) { // 在院病人，如果住院天数为1，表示新入院
                if ("1".equals(inhospitalStatus)) {
                    holder.newView.setVisibility(View.VISIBLE);
                    holder.newView.setText(isOnHospitalNew);
                }
            }

            //在院患者，护理等级
            if (CommonUtil.isBlank(nursingLevel)) {
                holder.nursingLevelView.setVisibility(View.GONE);
            } else {
                holder.nursingLevelView.setVisibility(View.VISIBLE);
                // Nursing levels "0" to "3" map to their string resources; any other non-blank
                // value shows the view with its previous text.
                if ("0".equals(nursingLevel)) {
                    holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_0));
                } else if ("1".equals(nursingLevel)) {
                    holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_1));
                } else if ("2".equals(nursingLevel)) {
                    holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_2));
                } else if ("3".equals(nursingLevel)) {
                    holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_3));
                }
            }
        } else { // 会诊列表以外非在院病人
            // Non-consultation rows that are not in hospital hide the bed, the in-hospital label,
            // the day count, the badge and the nursing level.
            holder.bedView.setVisibility(View.GONE);
            holder.ageView.setVisibility(View.VISIBLE);
            holder.sexView.setVisibility(View.VISIBLE);
            holder.hospitalIdNameView.setVisibility(View.VISIBLE);
            holder.hospitalIdView.setVisibility(View.VISIBLE);
            holder.inHospitalView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.daysView.setVisibility(View.GONE);
            holder.newView.setVisibility(View.GONE);
            holder.nursingLevelView.setVisibility(View.GONE);
        }
        // Runs after all three branches, so the tag icon ends up visible on every row except
        // consultation rows.
        holder.attentionView.setVisibility(bean.getDeptNo().startsWith("meetingDept") ? View.GONE : View.VISIBLE);

    }

    /**
     * The clicked view v is not used; the helper receives the holder's attention icon, the bean
     * and that icon's context.
     */
    private void onAttentionClicked(@NonNull PatientViewHolder holder, PatientBean patientBean, View v) {
        if (attentionListener != null) {
            attentionListener.onConcernClick(holder.attentionView, patientBean, holder.attentionView.getContext());
        }
    }

    @NonNull
    @Override // 创建 ViewHolder 实例
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates item_new_patient_list without attaching it, leaving that to the RecyclerView.
        View itemView = inflater.inflate(R.layout.item_new_patient_list, parent, false);
        return new PatientViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (patients == null) {
            return 0;
        } else {
            return patients.size();
        }
    }

    /**
     * 设置点击事件回调
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Passing null turns row clicks into no-ops, since onItemClick checks for it.
        this.itemClickListener = listener;
    }

    /**
     * The helper set here handles taps on the attention icon; null makes those taps do nothing.
     */
    public void setAttentionListener(FollowPatientHelper attentionListener) {
        this.attentionListener = attentionListener;
    }


    /**
     * Non-static so the row click can reach the adapter's itemClickListener; all child views are
     * looked up once, when the holder is created.
     */
    public class PatientViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView bedView;
        ImageView sexView;
        TextView ageView;
        TextView departmentView;
        ImageView attentionView;
        TextView hospitalIdView;
        TextView hospitalIdNameView;
        TextView timeView;
        TextView inHospitalView;
        TextView daysView;
        TextView newView;
        TextView nursingLevelView;

        public PatientViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onItemClick);
            nameView = itemView.findViewById(R.id.tv_patient_list_name);
            bedView = itemView.findViewById(R.id.tv_patient_list_bed_id);
            sexView = itemView.findViewById(R.id.iv_patient_list_sex);
            ageView = itemView.findViewById(R.id.tv_patient_list_age);
            departmentView = itemView.findViewById(R.id.tv_patient_list_department);
            attentionView = itemView.findViewById(R.id.iv_patient_list_attention);
            hospitalIdNameView = itemView.findViewById(R.id.tv_patient_list_hospital_id_name);
            hospitalIdView = itemView.findViewById(R.id.tv_patient_list_hospital_id_value);
            timeView = itemView.findViewById(R.id.tv_patient_list_hospital_time);
            inHospitalView = itemView.findViewById(R.id.tv_patient_list_in_hospital_name);
            daysView = itemView.findViewById(R.id.tv_on_hospital_days);
            newView = itemView.findViewById(R.id.tv_is_new_on_hospital);
            nursingLevelView = itemView.findViewById(R.id.tv_nursing_level);
        }

        /**
         * 设置点击事件处理
         */
        private void onItemClick(View itemView){
            if(itemClickListener != null){
                // The tag is the position written in onBindViewHolder, read at click time.
                int pos = (int) itemView.getTag();
                itemClickListener.onItemClick(pos);
            }
        }

    }
}
