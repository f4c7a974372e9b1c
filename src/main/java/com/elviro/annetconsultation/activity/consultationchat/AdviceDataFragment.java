/*
 * Shows a prescription as a bottom sheet: the doctor's hospital, department and name, the
 * patient's name, sex and age, the prescription number and time, and one row per advice item with
 * price, quantity and payment status. The host supplies data through setRoomBean and
 * setAdviceList, which may run before or after onCreateView. Each setter stores its value and
 * calls a fill method that does nothing until the root view exists. onCreateView calls both fills
 * once after inflating, so the sheet ends up filled whatever the order. fillPrescription also
 * reruns fillPatientInfo and reads the doctor details from the room bean.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.szlh.AdviceData;
import com.elviro.annetconsultation.fragment.fullbottomsheet.BaseFullBottomSheetFragment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Map;

public class AdviceDataFragment extends BaseFullBottomSheetFragment {
    /**
     * rootView is kept after the first inflation, so later onCreateView calls return the same
     * layout without inflating or filling it again.
     */
    private View rootView;

    /**
     * Element 0 supplies the prescription number and creation time; every element becomes one row.
     */
    private List<AdviceData> adviceList;
    private ConsultingRoomBean roomBean;

    private TextView navTitleView;
    private TextView hospitalView;
    private TextView titleView;
    private TextView departmentTipView;
    private TextView departmentView;
    private TextView doctorTipView;
    private TextView doctorView;
    private TextView checkNoTipView;
    private TextView checkNoView;
    private TextView patientTipView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private RecyclerView itemsRecyclerView;
    private TextView timeView;
    private TextView moneyView;
    private TextView payStatusView;
    private LinearLayout allergyTipLayout;
    private LinearLayout pastHistoryTipLayout;
    private LinearLayout signTipLayout;
    private LinearLayout diagnosisTipLayout;
    private LinearLayout inspectionTipLayout;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Picks the enter or exit animation resource only by the enter flag; transit and nextAnim
        // are ignored.
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_requisition, container, false);
            initViews();
            setTopOffset(180);

            // The setters may run before the view exists, so this fills whatever data arrived
            // earlier, the patient part included.
            fillPatientInfo();
            fillPrescription();
        }
        return rootView;
    }

    private void initViews() {
        // The close button simply dismisses the sheet.
        rootView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);

        navTitleView = (TextView) rootView.findViewById(R.id.tv_nav_title);
        hospitalView = (TextView) rootView.findViewById(R.id.tv_title_hospital);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        departmentTipView = (TextView) rootView.findViewById(R.id.tv_department_tip);
        departmentView = (TextView) rootView.findViewById(R.id.tv_department);
        doctorTipView = (TextView) rootView.findViewById(R.id.tv_doctor_tip);
        doctorView = (TextView) rootView.findViewById(R.id.tv_doctor);
        checkNoTipView = (TextView) rootView.findViewById(R.id.tv_check_no_tip);
        checkNoView = (TextView) rootView.findViewById(R.id.tv_check_no);
        patientTipView = (TextView) rootView.findViewById(R.id.tv_patient_tip);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        sexView = (TextView) rootView.findViewById(R.id.tv_sex);
        ageView = (TextView) rootView.findViewById(R.id.tv_age);
        // The allergy, history, sign, diagnosis, inspection and signature views are looked up only
        // as locals. fillPatientInfo hides the matching tip layouts, which are kept as fields
        // below.
        TextView allergyTipView = (TextView) rootView.findViewById(R.id.tv_history_of_allergies_tip);
        TextView allergyView = (TextView) rootView.findViewById(R.id.tv_history_of_allergies);
        TextView pastHistoryTipView = (TextView) rootView.findViewById(R.id.tv_past_medical_history_tip);
        TextView pastHistoryView = (TextView) rootView.findViewById(R.id.tv_past_medical_history);
        TextView signTipView = (TextView) rootView.findViewById(R.id.tv_patient_sign_tip);
        TextView signView = (TextView) rootView.findViewById(R.id.tv_patient_sign);
        TextView diagnosisTipView = (TextView) rootView.findViewById(R.id.tv_initial_diagnosis_tip);
        TextView diagnosisView = (TextView) rootView.findViewById(R.id.tv_initial_diagnosis);
        TextView inspectionTipView = (TextView) rootView.findViewById(R.id.tv_inspection_purpose_tip);
        TextView inspectionView = (TextView) rootView.findViewById(R.id.tv_inspection_purpose);
        itemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_items);
        // A vertical linear layout manager lists one advice item per row.
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        TextView doctorSignatureView = (TextView) rootView.findViewById(R.id.tv_doctor_signature);
        ImageView doctorSignatureImageView = (ImageView) rootView.findViewById(R.id.iv_doctor_signature);
        moneyView = (TextView) rootView.findViewById(R.id.tv_money);
        payStatusView = (TextView) rootView.findViewById(R.id.tv_pay_status);

        LinearLayout rpTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_rp_tip);
        allergyTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_history_of_allergies_tip);
        pastHistoryTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_past_medical_history_tip);
        signTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_patient_sign_tip);
        diagnosisTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_initial_diagnosis_tip);
        inspectionTipLayout = (LinearLayout) rootView.findViewById(R.id.ll_inspection_purpose_tip);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void setRoomBean(ConsultingRoomBean roomBean) {
        this.roomBean = roomBean;
        fillPatientInfo();
    }

    public void setAdviceList(List<AdviceData> prescriptionDataList) {
        this.adviceList = prescriptionDataList;
        fillPrescription();
    }

    private void fillPatientInfo() {
        // Both the view and the room bean must exist. Otherwise the call does nothing and relies
        // on the other of onCreateView or setRoomBean to call it again later.
        if (rootView != null && roomBean != null) {
            PatientCard psnInfo = roomBean.getPatientCard();
            if (psnInfo != null) {
                // Age and sex come from parsing the ID number, under the keys "age" and "sex";
                // either value may be blank.
                Map<String, String> idCardInfo = CommonUtil.parseIdCard(psnInfo.getIdNumber());
                String age = idCardInfo.get("age");
                String sex = idCardInfo.get("sex");
                UiUtils.setTextSafe(nameView, psnInfo.getName());
                // A non-blank age such as "35" is shown as "35岁". A blank age hides the view
                // instead of showing the unit alone.
                if (!CommonUtil.isBlank(age)) {
                    UiUtils.setTextSafe(ageView, age + "岁");
                } else {
                    ageView.setVisibility(View.GONE);
                }
                // Sex is resolved in order: the value parsed from the ID, then sexCode (where "1"
                // gives 男 and any other non-blank code gives 女), and finally the 性别未知 text.
                if (!CommonUtil.isBlank(sex)) {
                    UiUtils.setVisibleText(sexView, sex);
                } else if (!CommonUtil.isBlank(psnInfo.getSexCode())) {
                    UiUtils.setTextSafe(sexView, "1".equals(psnInfo.getSexCode()) ? "男" : "女");
                } else {
                    UiUtils.setVisibleText(sexView, "性别未知");
                }
                UiUtils.setTextSafe(patientTipView, "就 诊 人：");
                UiUtils.setTextSafe(nameView, psnInfo.getName());
            }

            // The five tip layouts are hidden whenever a room bean is present, even when it has no
            // patient card.
            allergyTipLayout.setVisibility(View.GONE);
            pastHistoryTipLayout.setVisibility(View.GONE);
            signTipLayout.setVisibility(View.GONE);
            diagnosisTipLayout.setVisibility(View.GONE);
            inspectionTipLayout.setVisibility(View.GONE);
        }
    }

    private void fillPrescription() {
        // A null or empty advice list leaves the prescription part untouched.
        if (rootView != null && adviceList != null && adviceList.size() > 0) {
            // Refreshes the patient fields together with the prescription, using whatever room
            // bean is set at this point.
            fillPatientInfo();

            // A null first item or missing doctor info stops the method before any header text or
            // item row is set.
            AdviceData head = adviceList.get(0);
            if (head == null) {
                return;
            }
            DoctorInfo doctorInfo = roomBean.getDoctorInfo();
            if (doctorInfo == null) {
                return;
            }
            String createHospLocDesc = doctorInfo.getHospital();
            String createHospDocDesc = doctorInfo.getDepartment();
            String createDocDesc = doctorInfo.getName();
            UiUtils.setTextSafe(navTitleView, "处方单");
            UiUtils.setTextSafe(hospitalView, createHospLocDesc);
            UiUtils.setTextSafe(titleView, "处方单");
            UiUtils.setTextSafe(departmentTipView, "门诊科室：");
            UiUtils.setTextSafe(departmentView, createHospDocDesc);
            UiUtils.setTextSafe(doctorTipView, "门诊医生：");
            UiUtils.setTextSafe(doctorView, createDocDesc);
            UiUtils.setTextSafe(checkNoTipView, "处方单号：");
            UiUtils.setTextSafe(checkNoView, head.getOEItemID());
            // The sheet-level money and payment status are hidden; each row shows its own payment
            // status instead.
            payStatusView.setVisibility(View.GONE);
            moneyView.setVisibility(View.GONE);

            String orderCreateTime = head.getOrdCreateTime();

            UiUtils.setTextSafe(timeView, orderCreateTime);

            // Each fill installs a new adapter. The adapter reads the adviceList field at bind
            // time, so it reflects the list stored by the latest setAdviceList call.
            itemsRecyclerView.setAdapter(new RecyclerView.Adapter<CommonViewHolder>() {
                @Override
                public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                    AdviceData data = adviceList.get(position);
                    UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_advice_name), data.getArcimDesc());
                    // doseQty only decides whether a quantity text is shown; the text itself uses
                    // price, qty and ordUnit. For example, price "12.5", qty "2" and ordUnit "盒"
                    // give "12.5元*2盒". When qty already contains the unit, as in "2盒", the unit is
                    // not appended again and the result is also "12.5元*2盒".
                    if (data.getDoseQty() != null) {
                        String unit = data.getArcPrice();
                        String qty = data.getQty();
                        String ordUnit = data.getOrdUnit();
                        if (!CommonUtil.isBlank(qty) && (ordUnit == null || qty.contains(ordUnit))) {
                            UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_qty), unit + "元*" + qty);
                        } else {
                            UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_qty), unit + "元*" + qty + ordUnit);
                        }
                    } else {
                        UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_qty), "");
                    }
                    TextView view = (TextView) holder.getView(R.id.tv_pay_status);
                    // Only the exact value 已收费 counts as paid (blue 已支付); any other value,
                    // including null, shows red 未支付.
                    if ("已收费".equals(data.getOrdBilled())) {
                        view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.blue));
                        UiUtils.setTextSafe(view, "已支付");
                    } else {
                        view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
                        UiUtils.setTextSafe(view, "未支付");
                    }
                }

                @NonNull
                @Override
                public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return CommonViewHolder.create(parent, R.layout.item_drug_detail_2);
                }

                @Override
                public int getItemCount() {
                    // Returns zero while adviceList is null.
                    return adviceList == null ? 0 : adviceList.size();
                }
            });
        }
    }
}
