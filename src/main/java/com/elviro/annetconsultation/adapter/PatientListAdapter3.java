/*
 * Fills one patient list row from a PatientBean and forwards taps on its attention icon to an
 * optional OnPatientClickListener. convert first reads the bean and rewrites an in-hospital state
 * to discharged when a real end time is present. It then sets the texts for bed, age, department,
 * dates, days and ID, and picks the attention tag icon from treat type, state and concern flag.
 * Last, it sets view visibility per row kind. Later blocks overwrite views set by earlier ones, so
 * the order of the blocks decides what the row finally shows.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.PatientBaseActivity.OnPatientClickListener;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class PatientListAdapter3 extends BaseListAdapter<PatientBean> {

    /**
     * Stays null when the three-argument constructor is used, and onAttentionClicked then does
     * nothing.
     */
    private OnPatientClickListener listener = null;

    public PatientListAdapter3(Context context, List<PatientBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    public PatientListAdapter3(Context context, List<PatientBean> data, int layoutId, OnPatientClickListener listener) {
        super(context, data, layoutId);
        // Sets the context field that onAttentionClicked hands to the listener; it is not declared
        // in this class, so it comes from BaseListAdapter.
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void convert(CommonViewHolder2 holder, PatientBean patientBean) {
        String patientName = patientBean.getPatientName();
        String println = patientBean.getBedNo(); // 床号
        String gender = patientBean.getGender(); // 性别
        String age = patientBean.getAge(); // 年龄
        String patientDepartment = patientBean.getDeptName();// 科室
        String patientNo = patientBean.getPatientNo();// 住院号
        String patientStartTime = patientBean.getPatientStartTime(); // 入院日期
        // Stays empty when there is no admission time. An empty value later blanks the days text
        // and keeps the new-admission tag hidden, because it never equals "1".
        String patientDays = "";
        if (!CommonUtil.isBlank(patientStartTime)) {
            patientDays = CommonUtil.getDaysSince(patientStartTime);
        }
        // The nursing grade is only shown for in-hospital rows, in the visibility block near the
        // end.
        String nursingGradeStr = patientBean.getNursingGrade();
        String patientState = patientBean.getPatientState(); // 在院标识
        String serviceType = patientBean.getTreatType(); // 1门诊,2住院,3急诊

        // An in-hospital state "1" with a non-blank end time that lacks the fixed text tested on
        // the next line is treated as discharged. The state becomes "0" locally and is written
        // back into the bean. Later getPatientState calls in this method therefore see "0", and
        // the bean stays changed for every later bind.
        if ("1".equals(patientState) && !CommonUtil.isBlank(patientBean.getPatientEndTime())) {
            if (!patientBean.getPatientEndTime().contains("1900-01-01")) {
                patientState = "0";
                patientBean.setPatientState(patientState);
            }
        }
        // A concern flag of "1" selects the follow variant of each tag icon in the switch below.
        String isConcerned = patientBean.getConcerned();

        holder.setText(R.id.tv_patient_list_name, patientName);
        // Concatenation binds tighter than the conditional operator. A non-blank bed number
        // therefore gets the bed suffix appended, while a blank one shows an empty string.
        holder.setText(R.id.tv_patient_list_bed_id, CommonUtil.isBlank(println)?"":println + CommonUtil.getStringRes(R.string.patient_bed_name));
        // Only gender "1" gets the male icon; any other value, null included, gets the female
        // icon.
        holder.setImageResource(R.id.iv_patient_list_sex, "1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        holder.setText(R.id.tv_patient_list_age, age);
        // Turns each two-character backslash-n sequence into a real line break. The department
        // name must be non-null here.
        holder.setText(R.id.tv_patient_list_department, patientDepartment.replace("\\n", "\n"));
        if ("1".equals(patientState)) {
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
        }

        // For states other than "0" and "1", this text view is not written by this block.
        if ("0".equals(patientState)) {// 出院
            if (!CommonUtil.isBlank(patientStartTime) && !CommonUtil.isBlank(patientBean.getPatientEndTime())) {
                // Discharged rows show the labelled admission and discharge times joined by a
                // slash, but only when both are non-blank.
                holder.setText(R.id.tv_patient_list_hospital_time, ("入/出院日期:" + patientStartTime + "/" + patientBean.getPatientEndTime()).trim());
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        } else if ("1".equals(patientState)) {// 在院
            if (!CommonUtil.isBlank(patientStartTime)) {
                holder.setText(R.id.tv_patient_list_hospital_time, patientStartTime);
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        }

        // Reading the bean again gives the same value as the local state because of the write-back
        // above. The days text is only written for in-hospital rows.
        if ("1".equals(patientBean.getPatientState())) {
            if (!CommonUtil.isBlank(patientDays)) {
                holder.setText(R.id.tv_on_hospital_days,String.format(CommonUtil.getStringRes(R.string.times_day_str),patientDays));
            } else {
                holder.setText(R.id.tv_on_hospital_days, "");
            }
        }

        // Types "0" and "2" get the patient_sno_name label and types "1" and "3" the
        // outpatient_service_name label. Any other type, null included, leaves the label as it
        // was.
        if ("0".equals(serviceType) || "2".equals(serviceType)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, CommonUtil.getStringRes(R.string.patient_sno_name));
        } else if ("1".equals(serviceType) || "3".equals(serviceType)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, CommonUtil.getStringRes(R.string.outpatient_service_name));
        }

        if (ThemeResources.getIdDisplayMode() == 1) {
            if ("1".equals(serviceType)) {
                holder.setText(R.id.tv_patient_list_hospital_id_name, CommonUtil.getStringRes(R.string.outpatient_service_name));
            }
        }
        // Type "2" shows the patient number, falling back to getPatientSno when that number is
        // blank. Other types show the health card in display mode 1, or an empty string when the
        // card is blank. In any other mode they show getPatientSno.
        if ("2".equals(serviceType)) {
            holder.setText(R.id.tv_patient_list_hospital_id_value, CommonUtil.isBlank(patientNo) ? patientBean.getPatientSno() : patientNo);
        } else {
            if (ThemeResources.getIdDisplayMode() == 1) {
                if (!CommonUtil.isBlank(patientBean.getHealthcard())) {
                    holder.setText(R.id.tv_patient_list_hospital_id_value, patientBean.getHealthcard());
                } else {
                    holder.setText(R.id.tv_patient_list_hospital_id_value, "");
                }
            } else {
                holder.setText(R.id.tv_patient_list_hospital_id_value, patientBean.getPatientSno());
            }
        }
        // Outpatient rows replace the time text set above with the prefixed admission time. The
        // two views hidden here are set again by the visibility block further down, and that block
        // decides what finally shows.
        if ("1".equals(serviceType)) {
            if (!CommonUtil.isBlank(patientStartTime)) {
                holder.setText(R.id.tv_patient_list_hospital_time, "门诊日期:" + patientStartTime);
                holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
                holder.getView(R.id.tv_patient_list_bed_id).setVisibility(View.GONE);
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        }

        // A null type is mapped to an empty string because switching on a null String throws
        // NullPointerException. The empty string, and any type outside "1" to "4", matches no case
        // and leaves the tag icon unchanged.
        switch (serviceType == null ? "" : serviceType) {
            case "1":
                if ("1".equals(isConcerned)) {
                    holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_clinic_follow);
                } else {
                    holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_clinic_normal);
                }
                break;
            case "2":
                // Inpatient rows split on the possibly rewritten state: "0" uses the discharged
                // tags, and any other state uses the in-hospital tags.
                if ("0".equals(patientState)) {
                    if ("1".equals(isConcerned)) {
                        holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_outhospitable_follow);
                    } else {
                        holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_outhospitable_normal);
                    }
                } else {
                    if ("1".equals(isConcerned)) {
                        holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_inhospitable_follow);
                    } else {
                        holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_inhospitable_normal);
                    }
                }
                break;
            case "3":
                if ("1".equals(isConcerned)) {
                    holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_emergency_follow);
                } else {
                    holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_emergency_normal);
                }
                break;
            case "4":
                if ("1".equals(isConcerned)) {
                    holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_date_follow);
                } else {
                    holder.setImageResource(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_date_normal);
                }
                break;
        }

        final ImageView attentionView = (ImageView) holder.getView(R.id.iv_patient_list_attention);
        // The listener is set on every bind and replaces the earlier one on this view. A tap
        // therefore refers to the bean most recently bound to this holder.
        holder.getView(R.id.iv_patient_list_attention).setOnClickListener((View v) -> {
            onAttentionClicked(patientBean, v);
        });

        // Rows whose department number starts with meetingDept hide every detail view and the
        // attention icon. getDeptNo must return non-null here.
        if (patientBean.getDeptNo().startsWith("meetingDept")) {
            holder.getView(R.id.tv_patient_list_bed_id).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_age).setVisibility(View.GONE);
            holder.getView(R.id.iv_patient_list_sex).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_hospital_time).setVisibility(View.GONE);
            holder.getView(R.id.tv_on_hospital_days).setVisibility(View.GONE);
            holder.getView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
            holder.getView(R.id.tv_nursing_level).setVisibility(View.GONE);
            holder.getView(R.id.iv_patient_list_attention).setVisibility(View.GONE);
        } else if ("1".equals(patientBean.getPatientState())) {
            holder.getView(R.id.tv_patient_list_bed_id).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_age).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_patient_list_sex).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_hospital_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_on_hospital_days).setVisibility(View.VISIBLE);
            String patientNewInHositalStr = CommonUtil.getStringRes(R.string.patient_new_in_hospital);
            if ("1".equals(patientDays) && "1".equals(patientBean.getPatientState())) {
                holder.getView(R.id.tv_is_new_on_hospital).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_is_new_on_hospital, patientNewInHositalStr);
            } else {
                holder.getView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
            }
            // A blank grade hides the level view, and grades "0" to "3" map to their resources.
            // Any other non-blank grade shows the view without this block writing its text.
            if (CommonUtil.isBlank(nursingGradeStr)) {
                holder.getView(R.id.tv_nursing_level).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_nursing_level).setVisibility(View.VISIBLE);
                if ("0".equals(nursingGradeStr)) {
                    holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_0));
                } else if ("1".equals(nursingGradeStr)) {
                    holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_1));
                } else if ("2".equals(nursingGradeStr)) {
                    holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_2));
                } else if ("3".equals(nursingGradeStr)) {
                    holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_3));
                }
            }
        } else {
            holder.getView(R.id.tv_patient_list_bed_id).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_age).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_patient_list_sex).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
            holder.getView(R.id.tv_patient_list_hospital_time).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_on_hospital_days).setVisibility(View.GONE);
            holder.getView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
            holder.getView(R.id.tv_nursing_level).setVisibility(View.GONE);
        }
        // The meetingDept test runs again after the branches above. The attention icon ends up
        // visible on every row except meeting rows, since no other branch sets its visibility.
        holder.getView(R.id.iv_patient_list_attention).setVisibility(patientBean.getDeptNo().startsWith("meetingDept") ? View.GONE : View.VISIBLE);
    }


    /**
     * Passes the bound bean and the adapter's context to the listener, but only when one was
     * supplied through the four-argument constructor.
     */
    private void onAttentionClicked(PatientBean bean, View view) {
        if (listener != null) {
            listener.onAttentionClick(bean, context);
        }
    }

}
