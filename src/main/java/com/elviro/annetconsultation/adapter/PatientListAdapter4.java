/*
 * Binds PatientBean records to patient rows in a RecyclerView and lets the user follow or unfollow
 * a patient from the row's tag icon. onBindViewHolder derives display text from codes in the bean:
 * treatType picks the number label, the date text and the tag icon family, and patientState
 * separates admitted from discharged. A real discharge time rewrites the state in the bean itself.
 * Tapping the icon goes through onFollowClick, which either calls setFollow directly or first asks
 * for confirmation in showCancelFollowDialog. setFollow sends the bean to
 * CdsOperationEngine.updatePatientBinding through a WebServiceTask and, on a "0" result, redraws
 * the icon and flips the concerned flag. Row taps go to the AttachmentClickListener by position.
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

import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListPresenter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.CdsOperationEngine;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class PatientListAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The list is held as passed in, and getItemCount reads its size directly, so it must not be
     * null.
     */
    private final List<PatientBean> beans;
    /**
     * Handed to every view holder on bind and called with the row position when a row is tapped.
     */
    private final AttachmentClickListener listener;
    /**
     * Only consulted through isSpecialHospital, which decides whether the three doctor lines can
     * appear.
     */
    private final PatientListPresenter presenter;
    private final Context context;

    public PatientListAdapter4(PatientListActivity activity, List<PatientBean> beans,
                               AttachmentClickListener listener, PatientListPresenter presenter
    ) {
        // The activity is kept as the Context used to build the unfollow confirmation dialog.
        this.context = activity;
        this.beans = beans;
        this.listener = listener;
        this.presenter = presenter;
    }

    /**
     * Shows a confirmation dialog with OK and cancel buttons. Both buttons dismiss the dialog
     * first, and only OK goes on to setFollow with isFollow false.
     */
    private void showCancelFollowDialog(ImageView followView, PatientBean data, Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setContentView(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setFollow(followView, data, false);
                    }
                });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.confirm_cancel_follow));
        builder.create().show();
    }

    /**
     * Calls updatePatientBinding in doInBackground with the bean as its only argument and handles
     * the reply in onPostExecute. The bean's concerned flag is not changed before the request; it
     * becomes "1" or "0" only after a "0" result. Any other result, including the empty string
     * returned when no bean arrives, shows the failure toast and leaves the icon and flag as they
     * were.
     */
    private void setFollow(ImageView followView, PatientBean data, boolean isFollow) {
        new WebServiceTask<Object>() {
            @Override
            protected String doInBackground(Object... objects) {
                // The bean passed to executeProxy is expected as the first argument.
                if (objects != null && objects.length >= 1) {
                    PatientBean patientBean = (PatientBean) objects[0];
                    return CdsOperationEngine.getInstance()
                            .updatePatientBinding(patientBean);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                if ("0".equals(result)) {
                    ToastUtils.show(CommonUtil.getStringRes(isFollow ? R.string.concerned_patient_success : R.string.cancel_patient_success));
                    // An icon recycled for another patient (its tag is that patient) keeps its icon.
                    String treatType = followView.getTag() == data ? data.getTreatType() : null;
                    // patientState is read again from the bean, so a discharge rewrite done in
                    // onBindViewHolder is seen here.
                    String patientState = data.getPatientState();
                    // This icon selection must stay in step with the switch in onBindViewHolder. A
                    // null treatType picks no icon.
                    switch (treatType == null ? "" : treatType) {
                        case "1":
                            followView.setImageResource(isFollow ? R.drawable.annet_list_tag_clinic_follow
                                    : R.drawable.annet_list_tag_clinic_normal);
                            break;
                        case "2":
                            if ("0".equals(patientState)) {
                                followView.setImageResource(isFollow ?
                                        R.drawable.annet_list_tag_outhospitable_follow :
                                        R.drawable.annet_list_tag_outhospitable_normal);
                            } else {
                                followView.setImageResource(isFollow ?
                                        R.drawable.annet_list_tag_inhospitable_follow :
                                        R.drawable.annet_list_tag_inhospitable_normal);
                            }
                            break;
                        case "3":
                            followView.setImageResource(isFollow ?
                                    R.drawable.annet_list_tag_emergency_follow :
                                    R.drawable.annet_list_tag_emergency_normal);
                            break;
                        case "4":
                            followView.setImageResource(isFollow ?
                                    R.drawable.annet_list_tag_date_follow :
                                    R.drawable.annet_list_tag_date_normal);
                            break;
                        default:
                            break;
                    }
                    // Written after the icon so the next tap in onFollowClick sees the new state:
                    // "1" leads to the confirm dialog and "0" to a direct follow.
                    data.setConcerned(isFollow ? "1" : "0");
                } else {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.option_fail));
                }
            }
        }.executeProxy(data);
    }

    /**
     * Decides the direction from the bean's current flag. A blank flag does nothing, "0" follows
     * right away, and any other value, such as "1", asks for confirmation before unfollowing.
     */
    private void onFollowClick(PatientBean data, PatientViewHolder viewHolder, View view) {
        String concerned = data.getConcerned();
        if (CommonUtil.isBlank(concerned)) return;
        if ("0".equals(concerned)) {
            LogUtils.logMessage("点击关注病人");
            setFollow(viewHolder.followView, data, true);
        } else {
            LogUtils.logMessage("点击取消关注病人");
            showCancelFollowDialog(viewHolder.followView, data, context);
        }
    }

    /**
     * Holds the row's views, looked up once per holder. Its click listener is replaced on every
     * bind, so it always reflects the adapter's listener.
     */
    private class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView bedView;
        ImageView sexView;
        TextView ageView;
        TextView deptView;

        ImageView followView;
        TextView inHospitalIdView;

        TextView doctorView;

        TextView admittedDoctorView;

        TextView bedDoctorView;

        TextView inHospitalTimeView;
        TextView onHospitalDaysView;

        TextView newInHospitalView;
        TextView nursingLevelView;

        TextView inHospitalNameView;

        TextView poorView;

        private AttachmentClickListener listener;

        PatientViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.tv_patient_name);
            bedView = itemView.findViewById(R.id.tv_patient_bed_id);
            sexView = itemView.findViewById(R.id.iv_patient_sex);
            ageView = itemView.findViewById(R.id.tv_patient_age);
            deptView = itemView.findViewById(R.id.tv_patient_department);
            followView = itemView.findViewById(R.id.iv_patient_list_attention);
            inHospitalIdView = itemView.findViewById(R.id.tv_patient_in_hospital_id);
            doctorView = itemView.findViewById(R.id.tv_patient_doctor);
            admittedDoctorView = itemView.findViewById(R.id.tv_admitted_doctor);
            bedDoctorView = itemView.findViewById(R.id.tv_bed_doctor);
            inHospitalTimeView = itemView.findViewById(R.id.tv_patient_in_hospital_time);
            onHospitalDaysView = itemView.findViewById(R.id.tv_on_hospital_days);
            newInHospitalView = itemView.findViewById(R.id.tv_is_new_on_hospital);
            nursingLevelView = itemView.findViewById(R.id.tv_nursing_level);
            inHospitalNameView = itemView.findViewById(R.id.tv_patient_list_in_hospital_name);
            poorView = itemView.findViewById(R.id.tv_is_poor);
        }

        public void setListener(AttachmentClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is taken at click time, so it follows later inserts or removals.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PatientViewHolder instances.
        PatientViewHolder holder1 = (PatientViewHolder) viewHolder;
        holder1.setListener(listener);
        PatientBean data = beans.get(position);
        String patientName = data.getPatientName();
        String bedNo = data.getBedNo();
        String sexText = data.getGender();
        String age = data.getAge();
        String deptName = data.getDeptName();

        String deptNo = data.getDeptNo();
        String patientNo = data.getPatientNo();
        String onHospitalDaysStr = data.getOnHospitalDays();
        String startTime = data.getPatientStartTime();
        String patientState = data.getPatientState();
        String treatType = data.getTreatType();
        // A real discharge time (not the 1900-01-01 placeholder) marks the patient as discharged
        if ("1".equals(patientState)) {
            String endTime = data.getPatientEndTime();
            if (!CommonUtil.isBlank(endTime) && !endTime.contains("1900-01-01")) {
                // The change is written back into the bean, so later binds and setFollow see "0".
                // For example, state "1" with a real end time ends up with the discharged icon and
                // the in/out date range below.
                data.setPatientState("0");
                patientState = "0";
            }
        }

        // Label order: admitted state "1" wins over treatType "4", and everything else gets an
        // empty label. treatType "1" hides this view later in the method.
        holder1.inHospitalNameView.setVisibility(View.VISIBLE);
        if ("1".equals(patientState)) {
            holder1.inHospitalNameView.setText("入院");
        } else if ("4".equals(data.getTreatType())) {
            holder1.inHospitalNameView.setText("登记");
        } else {
            holder1.inHospitalNameView.setText("");
        }

        if (!CommonUtil.isBlank(onHospitalDaysStr)) {
            // The day count is filled into the times_day_str format string; a blank count clears
            // the text.
            UiUtils.setTextSafe(holder1.onHospitalDaysView,
                    String.format(CommonUtil.getStringRes(R.string.times_day_str), onHospitalDaysStr));
        } else {
            UiUtils.setTextSafe(holder1.onHospitalDaysView, "");
        }

        String nursingLevelText = data.getNursingGrade();


        UiUtils.setTextSafe(holder1.nameView, patientName);
        holder1.bedView.setVisibility(View.VISIBLE);
        UiUtils.setPatientBedName(holder1.bedView, bedNo);
        // Only a gender code of "1" shows the male icon; any other value, null included, shows the
        // female one.
        holder1.sexView.setImageResource("1".equals(sexText) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        UiUtils.setTextSafe(holder1.ageView, age);
        UiUtils.setTextSafe(holder1.deptView, CommonUtil.cleanText(deptName));

        String pNoType = "";
        // treatType "0" and "2" label the number as inpatient, "1" and "3" as outpatient, and
        // other types get no label.
        if ("0".equals(treatType) || "2".equals(treatType)) {
            pNoType = "住院号：";
        } else if ("1".equals(treatType) || "3".equals(treatType)) {
            pNoType = "门诊号：";
        }

        // A blank patientNo falls back to getPatientSno.
        UiUtils.setTextSafe(holder1.inHospitalIdView,
                pNoType + (CommonUtil.isBlank(patientNo) ? data.getPatientSno() : patientNo));


        String doctorName = data.getDoctorName();
        // Each doctor line appears only when its name is present and the presenter reports a
        // special hospital. Otherwise it is GONE, so a recycled row shows nothing stale.
        if (!CommonUtil.isBlank(doctorName) && presenter.isSpecialHospital()) {
            holder1.doctorView.setVisibility(View.VISIBLE);
            holder1.doctorView.setText("主治医生:" + doctorName);
        } else {
            holder1.doctorView.setVisibility(View.GONE);
        }
        String adoctor = data.getAdmittedDoctor();
        if (!CommonUtil.isBlank(adoctor) && presenter.isSpecialHospital()) {
            holder1.admittedDoctorView.setVisibility(View.VISIBLE);
            holder1.admittedDoctorView.setText("收治医生:" + adoctor);
        } else {
            holder1.admittedDoctorView.setVisibility(View.GONE);
        }
        String bedDoctor = data.getBedDoctor();
        if (!CommonUtil.isBlank(bedDoctor) && presenter.isSpecialHospital()) {
            holder1.bedDoctorView.setVisibility(View.VISIBLE);
            holder1.bedDoctorView.setText("管床医生:" + bedDoctor);
        } else {
            holder1.bedDoctorView.setVisibility(View.GONE);
        }

        // The time text is built in two passes. patientState first sets the discharge range or the
        // admission time, then treatType "1" or state "4" override it. Discharged rows need both
        // dates; for example, start S and end E give "入/出院日期:S/E".
        if ("0".equals(patientState)) {
            if (!CommonUtil.isBlank(startTime) && !CommonUtil.isBlank(data.getPatientEndTime())) {
                UiUtils.setTextSafe(holder1.inHospitalTimeView,
                        ("入/出院日期:" + startTime + "/" + data.getPatientEndTime()).trim());
            } else {
                UiUtils.setTextSafe(holder1.inHospitalTimeView, "");
            }
        } else if ("1".equals(patientState)) {
            if (!CommonUtil.isBlank(startTime)) {
                UiUtils.setTextSafe(holder1.inHospitalTimeView, startTime);
            } else {
                UiUtils.setTextSafe(holder1.inHospitalTimeView, "");
            }
        }
        // Outpatient rows always replace whatever the state branch wrote with the clinic date.
        if ("1".equals(treatType)) {
            if (!CommonUtil.isBlank(startTime)) {
                UiUtils.setTextSafe(holder1.inHospitalTimeView, "门诊日期:" + startTime);
            } else {
                UiUtils.setTextSafe(holder1.inHospitalTimeView, "");
            }
        } else if ("4".equals(patientState)) {
            UiUtils.setTextSafe(holder1.inHospitalTimeView, startTime + " 预约住院");
        }

        // The new-admission badge needs both a day count of exactly "1" and admitted state "1".
        if ("1".equals(onHospitalDaysStr) && "1".equals(patientState)) {
            holder1.newInHospitalView.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(holder1.newInHospitalView, CommonUtil.getStringRes(R.string.patient_new_in_hospital));
        } else {
            holder1.newInHospitalView.setVisibility(View.GONE);
        }

        String ispoor = data.getPatientmark();
        // Patientmark "1" shows the "建档" badge; any other value hides it.
        if ("1".equals(ispoor)) {
            holder1.poorView.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(holder1.poorView, "建档");
        } else {
            holder1.poorView.setVisibility(View.GONE);
        }

        // Nursing grades "0" to "3" map to the four nursing_level strings; a blank grade hides the
        // view.
        if (CommonUtil.isBlank(nursingLevelText)) {
            holder1.nursingLevelView.setVisibility(View.GONE);
        } else {
            holder1.nursingLevelView.setVisibility(View.VISIBLE);
            if ("0".equals(nursingLevelText)) {
                UiUtils.setTextSafe(holder1.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_0));
            } else if ("1".equals(nursingLevelText)) {
                UiUtils.setTextSafe(holder1.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_1));
            } else if ("2".equals(nursingLevelText)) {
                UiUtils.setTextSafe(holder1.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_2));
            } else if ("3".equals(nursingLevelText)) {
                UiUtils.setTextSafe(holder1.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_3));
            }
        }
        // Because this runs after the earlier steps, outpatient rows end up with the label and bed
        // hidden and the day count cleared, even though they were filled above.
        if ("1".equals(treatType)) {
            holder1.inHospitalNameView.setVisibility(View.GONE);
            holder1.bedView.setVisibility(View.GONE);
            UiUtils.setTextSafe(holder1.onHospitalDaysView, "");
        }

        String concerned = data.getConcerned();
        // A null or unknown type shows no follow icon.
        switch (treatType == null ? "" : treatType) {
            case "1":
                holder1.followView.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "2":
                // Within type "2", discharged state "0" picks the out-of-hospital pair and every
                // other state picks the in-hospital pair. A concerned value of "1" picks the
                // follow image of each pair.
                if ("0".equals(patientState)) {
                    holder1.followView.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                } else {
                    holder1.followView.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                }
                break;
            case "3":
                holder1.followView.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
            case "4":
                holder1.followView.setImageResource("1".equals(concerned) ? R.drawable.annet_list_tag_date_follow : R.drawable.annet_list_tag_date_normal);
                break;
            default:
                // Clearing the image matters for recycled holders, which would otherwise keep the
                // previous patient's icon.
                holder1.followView.setImageDrawable(null);
                break;
        }

        // The tag records which bean this icon currently shows, so setFollow can tell after its
        // request whether the icon was rebound to another patient.
        holder1.followView.setTag(data);
        // The listener is replaced on every bind so it captures this row's bean and holder.
        holder1.followView.setOnClickListener(view -> onFollowClick(data, holder1, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates item_patient_wrapper regardless of viewType.
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_patient_wrapper, viewGroup, false);
        return new PatientViewHolder(rootView);
    }
}
