/*
 * Binds a list of patient records to RecyclerView rows, turning status codes, treatment type codes
 * and times into labels, icons and visibility. onBindViewHolder works in a fixed order: it reads
 * the bean and may rewrite an in-hospital state to discharged when a real end time exists. It then
 * sets the texts and the attention icon, and decides last which views show. The row position is
 * kept as the item view's tag, so the click listener made once in ViewHolder can report it. Both
 * listeners are optional and are read only when a click happens, so they may be set before or
 * after binding.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.OnFocusPatientListener;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class SearchPatientAdapter extends RecyclerView.Adapter<SearchPatientAdapter.ViewHolder> {
    private OnFocusPatientListener mFocusPatientListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Held by reference, not copied. getItemCount treats null as empty, while binding uses the
     * position directly as an index into this list.
     */
    private final List<PatientBean> patientList;

    public SearchPatientAdapter(List<PatientBean> patientList) {
        this.patientList = patientList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches rows itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_patient_list, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set before the null check, so every bound row carries its current position for the click
        // listener in ViewHolder.
        holder.itemView.setTag(position);
        PatientBean patient = patientList.get(position);
        // A null entry stops binding here and no view is changed.
        if (patient == null) {
            return;
        }
        String patientName = patient.getPatientName();
        String bedNo = patient.getBedNo();
        String gender = patient.getGender();
        String age = patient.getAge();
        String deptName = patient.getDeptName();
        String patientNo = patient.getPatientNo();
        // Stays empty unless a start time exists. Later, the value "1" marks a patient admitted
        // today, and an empty value clears the day-count text.
        String onHospitalDays = "";
        String patientStartTime = patient.getPatientStartTime();
        if (!StringUtil.StringisEmpty(patientStartTime)) {
            onHospitalDays = StringUtil.dateFromTodays(patientStartTime);
        }
        String nursingGrade = patient.getNursingGrade();
        String patientState = patient.getPatientState();
        String treatType = patient.getTreatType();
        // An in-hospital state "1" with a non-empty end time that does not contain "1900-01-01" is
        // treated as discharged. The bean is also set to "0", so later checks that read
        // patient.getPatientState() agree with the local value. For example, an end time of
        // "1900-01-01 00:00" keeps state "1".
        if ("1".equals(patientState)) {// 判断是否已出院
            if (!StringUtil.StringisEmpty(patient.getPatientEndTime()) && !patient.getPatientEndTime().contains("1900-01-01")) {
                // 出院
                patientState = "0";
                patient.setPatientState("0");
            }
        }
        // Only the exact value "1" picks the follow variant of the attention icon; null or any
        // other value picks the normal one.
        String concerned = patient.getConcerned();

        //姓名
        holder.tv_patient_list_name.setText(patientName);
        //床号
        holder.tv_patient_list_bed_id.setText(StringUtil.StringisEmpty(bedNo) ? "" : bedNo + StringUtil.getResourcesStr(R.string.patient_bed_name));
        //性别
        holder.iv_patient_list_sex.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        //年龄
        holder.tv_patient_list_age.setText(age);
        //科室
        String replaceDeptName = deptName.replace("\\n", "\n");
        // Each two-character sequence backslash-n in the department name has been turned into a
        // real line break before it is shown.
        holder.tv_patient_list_department.setText(replaceDeptName);

        // 住院号或门急诊就诊号
        holder.tv_patient_list_hospital_id_value.setText(StringUtil.StringisEmpty(patientNo) ? patient.getPatientSno() : patientNo);
        // The admitted label shows only for state "1", which after the rewrite above excludes
        // patients with a real end time.
        if ("1".equals(patientState)) {
            holder.tv_patient_list_in_hospital_name.setVisibility(View.VISIBLE);
        } else {
            holder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
        }
        //入院时间 出院时间
        if ("0".equals(patientState)) {
            // 出院
            if (!StringUtil.StringisEmpty(patientStartTime) && !StringUtil.StringisEmpty(patient.getPatientEndTime())) {
                // With start S and end E the text reads "入/出院日期:S/E"; if either time is empty the
                // text is cleared. States other than "0" and "1" leave this view's text unchanged.
                holder.tv_patient_list_hospital_time.setText(
                        ("入/出院日期:" + patientStartTime + "/" + patient.getPatientEndTime()).trim());
            } else {
                holder.tv_patient_list_hospital_time.setText("");
            }

        } else if ("1".equals(patientState)) {
            // 入院
            if (!StringUtil.StringisEmpty(patientStartTime)) {
                holder.tv_patient_list_hospital_time.setText(patientStartTime);
            } else {
                holder.tv_patient_list_hospital_time.setText("");
            }

        }
        // Runs after the state branches, so for treatType "1" the outpatient date, or an empty
        // text, replaces whatever was set above.
        if ("1".equals(treatType)) {
            // 门诊
            if (!StringUtil.StringisEmpty(patientStartTime)) {
                holder.tv_patient_list_hospital_time.setText("门诊日期:" + patientStartTime);
            } else {
                holder.tv_patient_list_hospital_time.setText("");
            }

        }
        // Reads the bean, which agrees with the local state after the rewrite above. Only admitted
        // patients get the day-count text; for others the view is hidden further down.
        if ("1".equals(patient.getPatientState())) {
            //天数
            if (!StringUtil.StringisEmpty(onHospitalDays)) {
                // The day count fills the format template taken from the string resources.
                holder.tv_on_hospital_days.setText(String.format(StringUtil.getResourcesStr(R.string.times_day_str), onHospitalDays));
            } else {
                holder.tv_on_hospital_days.setText("");
            }
        }
        // The label matches the value shown. With no patientNo the value falls back to patientSno
        // and is labelled "流水号：". Otherwise treatType "0" or "2" uses patient_sno_name, "1" or "3"
        // uses outpatient_service_name, and any other code leaves the label's previous text.
        if (StringUtil.StringisEmpty(patientNo)) {
            holder.tv_patient_list_hospital_id_name.setText("流水号：");
        } else {
            if ("0".equals(treatType) || "2".equals(treatType)) {
                holder.tv_patient_list_hospital_id_name.setText(StringUtil.getResourcesStr(R.string.patient_sno_name));
            } else if ("1".equals(treatType)) {
                holder.tv_patient_list_hospital_id_name.setText(StringUtil.getResourcesStr(R.string.outpatient_service_name));
            }else if ("3".equals(treatType)){
                holder.tv_patient_list_hospital_id_name.setText(StringUtil.getResourcesStr(R.string.outpatient_service_name));
            }
        }
        //是否关注
        switch (treatType == null ? "" : treatType) {
            // The icon depends on treatType and whether concerned is "1". Any treatType not listed
            // shows no icon.
            case "1"://门诊
                holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "2"://住院，区分在院与出院
                if ("0".equals(patientState)) {
                    holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                } else {
                    holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                }
                break;
            case "3"://急诊
                holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
            case "4":
                holder.iv_patient_list_attention.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                break;
            default:
                holder.iv_patient_list_attention.setImageDrawable(null);
        }

        // Set on every bind so the listener captures this row's patient; the icon view and its
        // context are passed along with it.
        holder.iv_patient_list_attention.setOnClickListener(view -> {
            if (mFocusPatientListener != null) {
                mFocusPatientListener.focusPatient(holder.iv_patient_list_attention, patient, holder.iv_patient_list_attention.getContext());
            }
        });
        // Rows whose deptNo starts with "meetingDept" show only name and department. The early
        // return skips the visibility block below, including the line that shows the attention
        // icon again. Because of that, each bind of a normal row must reset every view made GONE
        // here.
        if (patient.getDeptNo().startsWith("meetingDept")) {
            holder.tv_patient_list_bed_id.setVisibility(View.GONE);
            holder.tv_patient_list_age.setVisibility(View.GONE);
            holder.iv_patient_list_sex.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_id_name.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_id_value.setVisibility(View.GONE);
            holder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_time.setVisibility(View.GONE);
            holder.tv_on_hospital_days.setVisibility(View.GONE);
            holder.tv_is_new_on_hospital.setVisibility(View.GONE);
            holder.tv_nursing_level.setVisibility(View.GONE);
            holder.iv_patient_list_attention.setVisibility(View.GONE);
            return;
        }

        // Reads the bean state, which is "0" for a discharged patient after the rewrite above.
        if ("1".equals(patient.getPatientState())) {
            //在院 显示 床号 年龄 就诊号 住院天数 护理级别
            holder.tv_patient_list_bed_id.setVisibility(View.VISIBLE);
            holder.tv_patient_list_age.setVisibility(View.VISIBLE);
            holder.iv_patient_list_sex.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_name.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_value.setVisibility(View.VISIBLE);
            holder.tv_patient_list_in_hospital_name.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_time.setVisibility(View.VISIBLE);
            holder.tv_on_hospital_days.setVisibility(View.VISIBLE);
            //1:住院天数为1,是今日入院
            String isTodayCome = StringUtil.getResourcesStr(R.string.patient_new_in_hospital);
            // The new-admission tag appears only when the day-count string is exactly "1".
            if ("1".equals(onHospitalDays) && "1".equals(patientState)) {
                holder.tv_is_new_on_hospital.setVisibility(View.VISIBLE);
                holder.tv_is_new_on_hospital.setText(isTodayCome);
            } else {
                holder.tv_is_new_on_hospital.setVisibility(View.GONE);
            }
            //2:护理级别
            if (StringUtil.StringisEmpty(nursingGrade)) {
                holder.tv_nursing_level.setVisibility(View.GONE);
            } else {
                holder.tv_nursing_level.setVisibility(View.VISIBLE);
                // Codes "0" to "3" each map to their own nursing-level string resource.
                if ("0".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_0));
                } else if ("1".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_1));
                } else if ("2".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_2));
                } else if ("3".equals(nursingGrade)) {
                    holder.tv_nursing_level.setText(StringUtil.getResourcesStr(R.string.nursing_level_3));
                }

            }
        } else {
            //不显示床号
            holder.tv_patient_list_bed_id.setVisibility(View.GONE);
            //显示年龄、就诊号、入院时间
            holder.tv_patient_list_age.setVisibility(View.VISIBLE);
            holder.iv_patient_list_sex.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_name.setVisibility(View.VISIBLE);
            holder.tv_patient_list_hospital_id_value.setVisibility(View.VISIBLE);
            holder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
            holder.tv_patient_list_hospital_time.setVisibility(View.VISIBLE);
            //不显示住院天数、今日入院、护理级别
            holder.tv_on_hospital_days.setVisibility(View.GONE);
            holder.tv_is_new_on_hospital.setVisibility(View.GONE);
            holder.tv_nursing_level.setVisibility(View.GONE);
        }
        // Needed because meeting-department rows hide the icon and holders are reused across
        // positions.
        holder.iv_patient_list_attention.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no binding happens.
        return patientList == null ? 0 : patientList.size();
    }

    /**
     * Either listener may be null; the matching clicks are then ignored.
     */
    public void setmFocusPatientListener(OnFocusPatientListener mFocusPatientListener) {
        this.mFocusPatientListener = mFocusPatientListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inner, not static, so the row click listener can read the adapter's current
     * onItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_patient_list_name;
        TextView tv_patient_list_bed_id;
        ImageView iv_patient_list_sex;
        TextView tv_patient_list_age;
        TextView tv_patient_list_department;
        ImageView iv_patient_list_attention;
        TextView tv_patient_list_hospital_id_name;
        TextView tv_patient_list_hospital_id_value;
        TextView tv_patient_list_hospital_time;
        TextView tv_patient_list_in_hospital_name;
        TextView tv_on_hospital_days;
        TextView tv_is_new_on_hospital;
        TextView tv_nursing_level;

        public ViewHolder(View itemView) {
            super(itemView);
            // Attached once per holder. The position comes from the tag set in onBindViewHolder,
            // so it stays correct after the holder is reused.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((Integer) v.getTag());
                }
            });

            tv_patient_list_name = itemView.findViewById(R.id.tv_patient_list_name);
            tv_patient_list_bed_id = itemView.findViewById(R.id.tv_patient_list_bed_id);
            iv_patient_list_sex = itemView.findViewById(R.id.iv_patient_list_sex);
            tv_patient_list_age = itemView.findViewById(R.id.tv_patient_list_age);
            tv_patient_list_department = itemView.findViewById(R.id.tv_patient_list_department);
            iv_patient_list_attention = itemView.findViewById(R.id.iv_patient_list_attention);
            tv_patient_list_hospital_id_name = itemView.findViewById(R.id.tv_patient_list_hospital_id_name);
            tv_patient_list_hospital_id_value = itemView.findViewById(R.id.tv_patient_list_hospital_id_value);
            tv_patient_list_hospital_time = itemView.findViewById(R.id.tv_patient_list_hospital_time);
            tv_patient_list_in_hospital_name = itemView.findViewById(R.id.tv_patient_list_in_hospital_name);
            tv_on_hospital_days = itemView.findViewById(R.id.tv_on_hospital_days);
            tv_is_new_on_hospital = itemView.findViewById(R.id.tv_is_new_on_hospital);
            tv_nursing_level = itemView.findViewById(R.id.tv_nursing_level);
        }
    }
}
