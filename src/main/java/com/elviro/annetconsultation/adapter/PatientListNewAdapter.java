/*
 * Binds one PatientBean to one row of a patient list: convert reads the bean's fields, may rewrite
 * its state, then writes text, icons and visibility into the CommonViewHolder's views. The state
 * string decides most of the layout, with "1" for in hospital and "0" for discharged. The treat
 * type string picks the ID label, the ID value and the attention tag icon. Views are set in
 * sequence, so a later step overrides an earlier one, and the visibility block near the end
 * decides what is finally shown. Tapping the attention icon hands the bean and stored context to
 * the listener given to the four-argument constructor.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.activity.PatientBaseActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class PatientListNewAdapter extends CommonAdapter<PatientBean> {
    /**
     * Stays null unless the four-argument constructor supplies it; while null, tapping the
     * attention icon does nothing.
     */
    private PatientBaseActivity.OnFocusPatientListener mFocusPatientListener = null;
    private final Context mContxet = null;

    /**
     * Rows built through this constructor have no focus listener, so their attention icon ignores
     * taps.
     */
    public PatientListNewAdapter(Context context, List<PatientBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    /**
     * Keeps the context in mContext so the click handler can pass it to focusPatient along with
     * the tapped bean.
     */
    public PatientListNewAdapter(Context context, List<PatientBean> mDatas, int layoutId, PatientBaseActivity.OnFocusPatientListener focusPatientListener) {
        super(context, mDatas, layoutId);
        this.mContext = context;
        mFocusPatientListener = focusPatientListener;
    }

    @Override
    public void convert(CommonViewHolder holder, final PatientBean bean) {
        String name = bean.getPatientName();
        String bed_name = bean.getBedNo();
        String gender = bean.getGender();
        String age = bean.getAge();
        String department = bean.getDeptName();
        String ptInId = bean.getPatientNo();
        String inTimeTemp = "";
        String inTime = bean.getPatientStartTime();
        // inTimeTemp stays "" when there is no start time, which later blanks the days label and
        // suppresses the new-admission tag.
        if (!StringUtil.StringisEmpty(inTime)) {
            inTimeTemp = StringUtil.dateFromTodays(inTime);
        }
        String is_new = bean.getNursingGrade();
        String is_new_onHospital = bean.getPatientState();
        String treatTypes = bean.getTreatType();
        // The bean itself is updated, not just the local copy, so the later getPatientState()
        // checks and any later bind of this bean see "0".
        if ("1".equals(is_new_onHospital)) {
            if (!StringUtil.StringisEmpty(bean.getPatientEndTime())) {
                // a real discharge date (not the 1900-01-01 placeholder) means the patient has left
                if(!bean.getPatientEndTime().contains("1900-01-01")){
                    is_new_onHospital = "0";
                    bean.setPatientState("0");
                }
            }
        }
        String concerned = bean.getConcerned();

        holder.setText(R.id.tv_patient_list_name, name);
        // The bed suffix string is appended only when a bed number exists; an empty bed number
        // gives an empty label rather than a bare suffix.
        holder.setText(R.id.tv_patient_list_bed_id, StringUtil.StringisEmpty(bed_name) ? "" : bed_name + StringUtil.getResourcesStr(R.string.patient_bed_name));
        // Only "1" selects the male icon; any other value, null included, shows the female icon.
        holder.setImageResource(R.id.iv_patient_list_sex, "1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        holder.setText(R.id.tv_patient_list_age, age);
        // Turns each literal two-character backslash-n into a real line break, so "ICU\\nWard"
        // shows as two lines.
        department = department.replace("\\n", "\n");
        holder.setText(R.id.tv_patient_list_department, department);

        if ("1".equals(is_new_onHospital)) {
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
        }
        // A discharged row shows the admission/discharge label only when both dates exist. An
        // in-hospital row shows just the start time. A row in any other state leaves this text as
        // it was.
        if ("0".equals(is_new_onHospital)) {
            if (StringUtil.StringisEmpty(inTime) || StringUtil.StringisEmpty(bean.getPatientEndTime())) {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, ("入/出院日期:" + inTime + "/" + bean.getPatientEndTime()).trim());
            }
        } else if ("1".equals(is_new_onHospital)) {
            if (!StringUtil.StringisEmpty(inTime)) {
                holder.setText(R.id.tv_patient_list_hospital_time, inTime);
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        }

        // Reads the bean's state, so a patient rewritten to "0" above gets no days text here.
        if ("1".equals(bean.getPatientState())) {
            if (!StringUtil.StringisEmpty(inTimeTemp)) {
                // The day count from dateFromTodays is inserted into the times_day_str format
                // string.
                holder.setText(R.id.tv_on_hospital_days, String.format(StringUtil.getResourcesStr(R.string.times_day_str), inTimeTemp));
            } else {
                holder.setText(R.id.tv_on_hospital_days, "");
            }
        }

        // Types "0" and "2" get the sno label, and "1" and "3" get the outpatient label. For any
        // other type the label text is not written.
        if ("0".equals(treatTypes) || "2".equals(treatTypes)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, StringUtil.getResourcesStr(R.string.patient_sno_name));
        } else if ("1".equals(treatTypes) || "3".equals(treatTypes)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, StringUtil.getResourcesStr(R.string.outpatient_service_name));
        }
        if (SkinTheme.getTheme() == 1 && "1".equals(treatTypes)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, StringUtil.getResourcesStr(R.string.outpatient_service_name));
        }
        // Type "2" shows the patient number, falling back to the sno when it is empty. Other types
        // show the health card under theme 1, or the sno otherwise.
        if ("2".equals(treatTypes)) {
            holder.setText(R.id.tv_patient_list_hospital_id_value, StringUtil.StringisEmpty(ptInId) ? bean.getPatientSno() : ptInId);
        } else {
            if (SkinTheme.getTheme() == 1) {
                if (!StringUtil.StringisEmpty(bean.getHealthcard())) {
                    holder.setText(R.id.tv_patient_list_hospital_id_value, bean.getHealthcard());
                } else {
                    holder.setText(R.id.tv_patient_list_hospital_id_value, "");
                }
            } else {
                holder.setText(R.id.tv_patient_list_hospital_id_value, bean.getPatientSno());
            }
        }


        // Clinic rows replace the time text set above with a clinic-date label. This also hides
        // the bed and in-hospital views, but the block further down sets both back to visible when
        // the state is "1".
        if ("1".equals(treatTypes)) {
            if (!StringUtil.StringisEmpty(inTime)) {
                holder.setText(R.id.tv_patient_list_hospital_time, "门诊日期:" + inTime);
                holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
                holder.getView(R.id.tv_patient_list_bed_id).setVisibility(View.GONE);
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        }
        // A switch on a null String throws NullPointerException, so null is mapped to "", which
        // falls to default and leaves the icon unchanged.
        switch (treatTypes == null ? "" : treatTypes) {
            case "1"://clinic
                holder.setImageResource(R.id.iv_patient_list_attention, "1".equals(concerned) ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "2"://inpatient
                // Uses the possibly rewritten local state, so an inpatient whose end time passed
                // the check above gets the out-of-hospital tag.
                if ("0".equals(is_new_onHospital)) {
                    holder.setImageResource(R.id.iv_patient_list_attention, "1".equals(concerned) ? R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                } else {
                    holder.setImageResource(R.id.iv_patient_list_attention, "1".equals(concerned) ? R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                }
                break;
            case "3"://emergency
                holder.setImageResource(R.id.iv_patient_list_attention, "1".equals(concerned) ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
            case "4"://date
                holder.setImageResource(R.id.iv_patient_list_attention, "1".equals(concerned) ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                break;
            default:
                break;
        }


        ImageView iv_patient_list_attention = (ImageView) holder.getView(R.id.iv_patient_list_attention);
        // A new listener is set on every bind, so a reused view always reports the bean it
        // currently shows.
        holder.getView(R.id.iv_patient_list_attention).setOnClickListener(v -> {
            if (mFocusPatientListener != null) {
                mFocusPatientListener.focusPatient(bean, mContext);
            }
        });

        // Rows whose department number starts with "meetingDept" hide every detail view, including
        // the attention icon, leaving mainly the name and department.
        if (bean.getDeptNo().startsWith("meetingDept")) {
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
        } else {
            if ("1".equals(bean.getPatientState())) {//patient in hospital
                holder.getView(R.id.tv_patient_list_bed_id).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_patient_list_age).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_patient_list_sex).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_patient_list_hospital_time).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_on_hospital_days).setVisibility(View.VISIBLE);
                // The new-admission tag appears only when the day count string equals "1".
                String isTodayCome = StringUtil.getResourcesStr(R.string.patient_new_in_hospital);
                if ("1".equals(inTimeTemp) && "1".equals(bean.getPatientState())) {
                    holder.getView(R.id.tv_is_new_on_hospital).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_is_new_on_hospital, isTodayCome);
                } else {
                    holder.getView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
                }

                // Grades "0" to "3" map to their own strings. Any other non-empty grade leaves the
                // view visible with whatever text it already held.
                if (StringUtil.StringisEmpty(is_new)) {
                    holder.getView(R.id.tv_nursing_level).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_nursing_level).setVisibility(View.VISIBLE);
                    if ("0".equals(is_new)) {
                        holder.setText(R.id.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_0));
                    } else if ("1".equals(is_new)) {
                        holder.setText(R.id.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_1));
                    } else if ("2".equals(is_new)) {
                        holder.setText(R.id.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_2));
                    } else if ("3".equals(is_new)) {
                        holder.setText(R.id.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_3));
                    }
                }
            } else {        //patient not in hospital
                // Discharged or non-"1" rows keep the identity fields but hide the bed, the
                // in-hospital label, the day count, the new-admission tag and the nursing level.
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
        }
        // This runs after both branches, so the attention icon ends up visible on every row
        // except meetingDept rows.
        if (!bean.getDeptNo().startsWith("meetingDept")) {
            holder.getView(R.id.iv_patient_list_attention).setVisibility(View.VISIBLE);
        }

    }

}
