/*
 * Turns a list of PatientBean records into rows of item_patient_wrapper and handles each row's
 * follow toggle. onBindViewHolder maps the bean's status, treat type, nursing grade, doctor names
 * and flags to texts, badges and icons, and it resets every view it might hide or clear, because
 * holders are reused. Tapping the follow icon either sends the change at once (to follow) or asks
 * for confirmation first (to unfollow). In both cases the change goes through concernedPatient,
 * which calls updateBindPatient off the main thread. Only when the result is "0" does it flip the
 * bean's concerned flag and redraw the icon, and it redraws only if the icon still shows that
 * bean. Row taps go through the holder to the listener as an adapter position.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListPresenter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.PatientListEngine;
import com.elviro.annetconsultation.network.MyHttpTask;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;

import java.util.List;

public class PatientWrapperAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Holds the caller's list by reference, so onBindViewHolder and getItemCount always see its
     * current contents and size.
     */
    private final List<PatientBean> mData;
    private final OnRecyclerItemClickListener onItemClickListener;
    /**
     * Asked on every bind, through isShowDoctorName, whether the three doctor lines may be shown.
     */
    private final PatientListPresenter patientListPresenter;

    public PatientWrapperAdapter(PatientListActivity mContext, List<PatientBean> mData, OnRecyclerItemClickListener recviewItemListenr, PatientListPresenter patientListPresenter) {
        this.mContext = mContext;
        this.mData = mData;
        this.onItemClickListener = recviewItemListenr;
        this.patientListPresenter = patientListPresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_wrapper, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only RecyclerViewHolder instances, for
        // every viewType.
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        recyclerViewHolder.setOnItemClickListener(this.onItemClickListener);
        final PatientBean bean = mData.get(position);
        // 患者信息
        String patientName = bean.getPatientName();//病人姓名
        String bedNo = bean.getBedNo();//床号
        String gender = bean.getGender();//性别
        String age = bean.getAge();//年龄
        String deptName = bean.getDeptName();//科室名字
        String deptNo = bean.getDeptNo();//科室号
        String patientNo = bean.getPatientNo();//住院号
        String onHospitalDays = bean.getOnHospitalDays();//住院天数
        String patientStartTime = bean.getPatientStartTime();//入院时间
        String patientState = bean.getPatientState();//0.出院
        String treatType = bean.getTreatType();//病人类型
        //如果该患者是入院状态，并且出院时间不为空，就将状态改为已出院

        if ("1".equals(patientState) && !StringUtil.StringisEmpty(bean.getPatientEndTime()) && !bean.getPatientEndTime().contains("1900-01-01")) {//0.出院
            // Rewrites an admitted patient who has a real end time to discharged, both in the
            // local copy and on the bean. The rest of this bind and later taps then treat the
            // patient as "0". An end time that contains the excluded marker pattern counts as no
            // end time.
            patientState = "0";
            bean.setPatientState("0");
        }
        //入院状态 患者的住院状态 0:已出院 1:已入院 4:待入院（预约） 5:取消预约 默认入院
        if ("1".equals(patientState)) {
            // Uses the possibly rewritten state. A rewritten row therefore loses the admitted
            // label, rows with treat type "4" get the registration label, and every other row is
            // cleared so text from a reused holder does not linger.
            recyclerViewHolder.tv_patient_list_in_hospital_name.setText("入院");
        } else if ("4".equals(bean.getTreatType())) {
            recyclerViewHolder.tv_patient_list_in_hospital_name.setText("登记");
        } else {
            recyclerViewHolder.tv_patient_list_in_hospital_name.setText("");
        }
        String isTodayComeStr;
        //住院天数
        if (!StringUtil.StringisEmpty(onHospitalDays)) {
            isTodayComeStr = StringUtil.getResourcesStr(R.string.times_day_str);
            // String.format puts onHospitalDays into the placeholder of the resource's format
            // pattern. For example, days "5" fills the single argument slot.
            String todayComeStr = String.format(isTodayComeStr, onHospitalDays);
            ViewTools.setTextViewText(recyclerViewHolder.tv_on_hospital_days, todayComeStr);
        } else {
            ViewTools.setTextViewText(recyclerViewHolder.tv_on_hospital_days, "");
        }
        //护理等级 0.特级护理 1.I级护理 2.II级护理 3.III级护理
        String nursingGrade = bean.getNursingGrade();
        ViewTools.setTextViewText(recyclerViewHolder.tv_patient_name, patientName);
        ViewTools.setBedNum(recyclerViewHolder.tv_patient_bed_id, bedNo);

        // Any gender other than "1", including null, shows the female icon.
        recyclerViewHolder.iv_patient_sex.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        ViewTools.setTextViewText(recyclerViewHolder.tv_patient_age, age);
        ViewTools.setTextViewText(recyclerViewHolder.tv_patient_department, StringUtil.trimBlackStr(deptName));
        // Treat types "0" and "2" get the inpatient-number prefix, "1" and "3" the
        // outpatient-number prefix, and any other value gets no prefix.
        String idPrefixStr = "";
        if ("0".equals(treatType)) {
            idPrefixStr = "住院号：";
        } else if ("1".equals(treatType)) {
            idPrefixStr = "门诊号：";
        } else if ("2".equals(treatType)) {
            idPrefixStr = "住院号：";
        } else if ("3".equals(treatType)) {
            idPrefixStr = "门诊号：";
        }
        // Falls back to patientSno when patientNo is empty. For example, type "1" with an empty
        // patientNo shows the outpatient prefix followed by the sno.
        ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_id, idPrefixStr + (StringUtil.StringisEmpty(patientNo) ? bean.getPatientSno() : patientNo));
        String doctorName = bean.getDoctorName();
        // Each of the three doctor lines needs a non-empty name and the presenter's switch. GONE
        // rather than INVISIBLE lets the row collapse the space.
        if (!StringUtil.StringisEmpty(doctorName) && patientListPresenter.isShowDoctorName()) {
            recyclerViewHolder.tv_patient_doctor.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_patient_doctor.setText("主治医生:" + doctorName);
        } else {
            recyclerViewHolder.tv_patient_doctor.setVisibility(View.GONE);
        }

        String treatmentDoctor = bean.getAdmittedDoctor();
        if (!StringUtil.StringisEmpty(treatmentDoctor) && patientListPresenter.isShowDoctorName()) {
            recyclerViewHolder.tv_admitted_doctor.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_admitted_doctor.setText("收治医生:" + treatmentDoctor);
        } else {
            recyclerViewHolder.tv_admitted_doctor.setVisibility(View.GONE);
        }

        String bedDoctor = bean.getBedDoctor();
        if (!StringUtil.StringisEmpty(bedDoctor) && patientListPresenter.isShowDoctorName()) {
            recyclerViewHolder.tv_bed_doctor.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_bed_doctor.setText("管床医生:" + bedDoctor);
        } else {
            recyclerViewHolder.tv_bed_doctor.setVisibility(View.GONE);
        }

        // Picks the time text by state. Discharged rows show the start/end pair only when both
        // exist, admitted rows show the start time, and every other state is cleared.
        if ("0".equals(patientState)) {
            //如果入院时间和出院时间都有
            if (!StringUtil.StringisEmpty(patientStartTime) && !StringUtil.StringisEmpty(bean
                    .getPatientEndTime())) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time, ("入/出院日期:" + patientStartTime + "/" + bean.getPatientEndTime()).trim());
            } else {
                ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time, "");
            }
        } else if ("1".equals(patientState)) {
            if (!StringUtil.StringisEmpty(patientStartTime)) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time, patientStartTime);
            } else {
                ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time, "");
            }
        } else {
            ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time, "");
        }

        // Runs after the state-based block and overwrites it. Outpatients (type "1") always get
        // the clinic-date text or an empty string, whatever their state. Otherwise, state "4"
        // shows the start time with the reservation suffix.
        if ("1".equals(treatType)) {
            if (!StringUtil.StringisEmpty(patientStartTime)) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time,
                        "门诊日期:" + patientStartTime);

            } else {
                ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time, "");
            }
        } else if ("4".equals(patientState)) {
            ViewTools.setTextViewText(recyclerViewHolder.tv_patient_in_hospital_time,
                    patientStartTime + " 预约住院");
        }
        // Compares strings exactly, so only days "1" with state "1" shows the new-admission badge;
        // a value such as "01" or "2" hides it.
        if ("1".equals(onHospitalDays) && "1".equals(patientState)) {//如果住院天数不为空 并且是1 day 说明是新入院病人
            recyclerViewHolder.tv_is_new_on_hospital.setVisibility(View.VISIBLE);

            String isTodayCome = StringUtil.getResourcesStr(R.string.patient_new_in_hospital);
            ViewTools.setTextViewText(recyclerViewHolder.tv_is_new_on_hospital, isTodayCome);
        } else {//默认已入院 不显示图标
            recyclerViewHolder.tv_is_new_on_hospital.setVisibility(View.GONE);
        }
        String isPoor;
        //是否为贫困患者 1是0否
        if ("1".equals(bean.getPatientmark())) {
            // Only the flag value "1" shows the badge; any other value, including null, hides it.
            recyclerViewHolder.tv_is_poor.setVisibility(View.VISIBLE);
            isPoor = "建档";
            ViewTools.setTextViewText(recyclerViewHolder.tv_is_poor, isPoor);
        } else {
            recyclerViewHolder.tv_is_poor.setVisibility(View.GONE);
        }
        //0.特级护理  I级护理 II级护理 III级护理
        if (StringUtil.StringisEmpty(nursingGrade)) {
            // An empty grade hides the level view, and grades "0" to "3" each map to their own
            // resource string.
            recyclerViewHolder.tv_nursing_level.setVisibility(View.GONE);
        } else {
            recyclerViewHolder.tv_nursing_level.setVisibility(View.VISIBLE);
            if ("0".equals(nursingGrade)) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_0));
            } else if ("1".equals(nursingGrade)) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_1));
            } else if ("2".equals(nursingGrade)) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_2));
            } else if ("3".equals(nursingGrade)) {
                ViewTools.setTextViewText(recyclerViewHolder.tv_nursing_level, StringUtil.getResourcesStr(R.string.nursing_level_3));
            }
        }

        if ("1".equals(treatType)) {//门诊得时候
            // Outpatient rows hide the status label and bed number and blank the days that were
            // set above. The else branch makes both visible again, since a reused holder may have
            // been hidden by an earlier outpatient row.
            recyclerViewHolder.tv_patient_list_in_hospital_name.setVisibility(View.GONE);
            recyclerViewHolder.tv_patient_bed_id.setVisibility(View.GONE);
            ViewTools.setTextViewText(recyclerViewHolder.tv_on_hospital_days, "");
        } else {
            recyclerViewHolder.tv_patient_list_in_hospital_name.setVisibility(View.VISIBLE);
            recyclerViewHolder.tv_patient_bed_id.setVisibility(View.VISIBLE);
        }
        //是否关注
        String isCXCConcerned = bean.getConcerned();
        //按病人类型显示关注图标
        switch (treatType == null ? "" : treatType) {
            case "1"://门诊
                recyclerViewHolder.iv_patient_list_attention.setImageResource("1".equals(isCXCConcerned) ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "2"://住院
                //0:已出院 1:已入院 4:待入院（预约） 5:取消预约 默认入院
                if ("0".equals(patientState)) {
                    recyclerViewHolder.iv_patient_list_attention.setImageResource("1".equals(isCXCConcerned) ?
                            R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                } else {
                    recyclerViewHolder.iv_patient_list_attention.setImageResource("1".equals(isCXCConcerned) ?
                            R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                }
                break;
            case "3"://急诊
                recyclerViewHolder.iv_patient_list_attention.setImageResource("1".equals(isCXCConcerned) ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
            //日间
            case "4":
                recyclerViewHolder.iv_patient_list_attention.setImageResource("1".equals(isCXCConcerned) ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                break;
            default:
                recyclerViewHolder.iv_patient_list_attention.setImageDrawable(null);
        }

        //关注
        recyclerViewHolder.iv_patient_list_attention.setTag(bean);
        // Reads the concerned flag at tap time, not the value from bind time, so after a
        // successful toggle the next tap goes the other way. A null or empty flag ignores the tap,
        // "0" follows at once, and any other value goes through the confirmation dialog.
        recyclerViewHolder.iv_patient_list_attention.setOnClickListener(v -> {
            String concernIsCXCConcerned = bean.getConcerned();
            if (StringUtil.StringisEmpty(concernIsCXCConcerned)) {
                return;
            }
            if ("0".equals(concernIsCXCConcerned)) {//关注患者
                LogUtil.info("点击关注病人");
                concernedPatient(recyclerViewHolder.iv_patient_list_attention, bean, true);
            } else {//取消关注患者
                LogUtil.info("点击取消关注病人");
                cancelConcern(recyclerViewHolder.iv_patient_list_attention, bean, mContext);
            }
        });
    }

    /**
     * Builds a confirmation dialog in which only the positive button calls concernedPatient with
     * follow=false; the negative button just dismisses.
     */
    private void cancelConcern(ImageView mView, PatientBean mPatientBean, Context mContxet) {
        CustomDialog.Builder myDialog = new CustomDialog.Builder(mContxet);
        myDialog.setContentView(R.layout.view_base_dialog);
        myDialog.setPositiveButton(StringUtil.getResourcesStr(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                concernedPatient(mView, mPatientBean, false);
            }
        });
        myDialog.setNegativeButton(StringUtil.getResourcesStr(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myDialog.setTitle(StringUtil.getResourcesStr(R.string.annet_prompt));
        myDialog.setMessage(StringUtil.getResourcesStr(R.string.confirm_cancel_follow));
        myDialog.createBaseDialog().show();
    }

    /**
     * Sends the bean as it is, and its concerned flag is changed only after a "0" response. On
     * failure the local flag and icon therefore stay as they were, and only a failure toast is
     * shown.
     */
    private void concernedPatient(ImageView mView, PatientBean mPatientBean, boolean follow) {
        MyHttpTask<Object> concernTask = new MyHttpTask<Object>() {
            @Override
            protected String doInBackground(Object... params) {
                String flag = "";
                // With no argument the task returns "", which onPostExecute treats as a failure.
                if (params != null && params.length >= 1) {
                    PatientBean bean = (PatientBean) params[0];
                    flag = PatientListEngine.getInstance().updateBindPatient(bean);
                }
                return flag;
            }

            @Override
            protected void onPostExecute(String flag) {
                if ("0".equals(flag)) {
                    ToastUtil.showMessage(StringUtil.getResourcesStr(follow ? R.string.concerned_patient_success : R.string.cancel_patient_success));
                    String treatType = mPatientBean.getTreatType();
                    String patientState = mPatientBean.getPatientState();
                    // Reference equality confirms that the icon still belongs to this bean. If the
                    // holder now shows another patient, its icon is left alone, and this patient's
                    // icon is drawn from the updated flag on its next bind. Unknown treat types
                    // match no case and keep the current icon.
                    if (mView.getTag() == mPatientBean) {
                        switch (treatType == null ? "" : treatType) {
                            case "1"://门诊
                                mView.setImageResource(follow ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                                break;
                            case "2"://住院
                                //0:已出院 1:已入院 4:待入院（预约） 5:取消预约 默认入院
                                if ("0".equals(patientState)) {
                                    mView.setImageResource(follow ? R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                                } else {
                                    mView.setImageResource(follow ? R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                                }
                                break;
                            case "3"://急诊
                                mView.setImageResource(follow ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                                break;
                            //日间
                            case "4":
                                mView.setImageResource(follow ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                                break;
                        }
                    }

                    // Updated whether or not the tag matched, so later binds and taps see the new
                    // state.
                    mPatientBean.setConcerned(follow ? "1" : "0");
                } else {
                    ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.option_fail));
                }
            }
        };
        // executeProxy passes the bean as params[0] to doInBackground.
        concernTask.executeProxy(mPatientBean);
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Looks up each row view once, when the holder is created, and forwards taps on the whole row
     * to the listener that the latest bind assigned.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_patient_name, tv_patient_bed_id,
                tv_patient_age, tv_patient_department,
                tv_patient_in_hospital_id,
                tv_patient_doctor,tv_admitted_doctor, tv_bed_doctor, tv_patient_list_in_hospital_name,
                tv_patient_in_hospital_time,
                tv_on_hospital_days,
                tv_is_new_on_hospital, tv_nursing_level;

        ImageView iv_patient_sex, iv_patient_list_attention;
        TextView tv_is_poor;
        private OnRecyclerItemClickListener onItemClickListener;

        RecyclerViewHolder(View rootView) {
            super(rootView);
            rootView.setOnClickListener(this);
            tv_patient_name = rootView.findViewById(R.id.tv_patient_name);
            tv_patient_bed_id = rootView.findViewById(R.id.tv_patient_bed_id);
            iv_patient_sex = rootView.findViewById(R.id.iv_patient_sex);
            tv_patient_age = rootView.findViewById(R.id.tv_patient_age);
            tv_patient_department = rootView.findViewById(R.id.tv_patient_department);
            iv_patient_list_attention = rootView.findViewById(R.id.iv_patient_list_attention);
            tv_patient_in_hospital_id = rootView.findViewById(R.id.tv_patient_in_hospital_id);
            tv_patient_doctor = rootView.findViewById(R.id.tv_patient_doctor);
            tv_admitted_doctor = rootView.findViewById(R.id.tv_admitted_doctor);
            tv_bed_doctor = rootView.findViewById(R.id.tv_bed_doctor);
            tv_patient_in_hospital_time = rootView.findViewById(R.id.tv_patient_in_hospital_time);
            tv_on_hospital_days = rootView.findViewById(R.id.tv_on_hospital_days);
            tv_is_new_on_hospital = rootView.findViewById(R.id.tv_is_new_on_hospital);
            tv_nursing_level = rootView.findViewById(R.id.tv_nursing_level);
            tv_patient_list_in_hospital_name = rootView.findViewById(R.id.tv_patient_list_in_hospital_name);
            tv_is_poor = rootView.findViewById(R.id.tv_is_poor);
        }

        public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an item
                // removal is pending, and the listener receives that value unchanged.
                onItemClickListener.onItemClick(this.getAdapterPosition());
            }
        }
    }
}
