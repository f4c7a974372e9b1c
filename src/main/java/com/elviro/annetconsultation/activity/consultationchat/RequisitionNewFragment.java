/*
 * Shows one requisition document in a full-screen bottom sheet. The document is a drug recipe, an
 * examination application or a lab test application, and each fills the same shared layout with
 * its own titles, fields and item list. Callers hand data in through the setters, which store it,
 * record requisitionType and try to render straight away. Rendering is skipped while rootView is
 * still null, so onCreateView renders again from requisitionType after inflating. Each show method
 * installs a fresh anonymous adapter that reads the stored data live.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.bean.szlh.SzlhExamResult;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipeInfo;
import com.elviro.annetconsultation.fragment.fullbottomsheet.BaseFullBottomSheetFragment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Map;

public class RequisitionNewFragment extends BaseFullBottomSheetFragment {

    /**
     * Inflated once and then reused. While it is null, every show method returns early.
     */
    private View rootView;
    private TextView navTitleView, hospitalTitleView, titleView, departmentTipView, departmentView, doctorTipView, doctorView,
            checkNoTipView, checkNoView, patientTipView, nameView, sexView, ageView, timeView, moneyView,
            payStatusView;
    private LinearLayout rpTipLayout, allergyTipLayout, pastHistoryTipLayout,
            patientSignTipLayout, initialDiagnosisTipLayout, inspectionPurposeTipLayout;

    private RecyclerView itemsRecycler;

    /**
     * One holder per requisition kind. Setting one kind does not clear the others.
     */
    private List<LisResultQueryData> lisResultList;
    private List<SzlhRecipeInfo> recipeList;
    private SzlhExamResult examResult;
    private ConsultingRoomBean consultingRoomBean;

    /**
     * Stays 0 until a setter runs, and in that case onCreateView renders no document.
     */
    private int requisitionType; // 1=处方单, 2=检查申请单, 3=检验申请单

    /**
     * Binds every field the show methods touch, so it has to run right after inflation and before
     * any show call.
     */
    private void initViews() {
        View ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this::onCloseClick);
        navTitleView = rootView.findViewById(R.id.tv_nav_title);
        hospitalTitleView = rootView.findViewById(R.id.tv_title_hospital);
        titleView = rootView.findViewById(R.id.tv_title);
        departmentTipView = rootView.findViewById(R.id.tv_department_tip);
        departmentView = rootView.findViewById(R.id.tv_department);
        doctorTipView = rootView.findViewById(R.id.tv_doctor_tip);
        doctorView = rootView.findViewById(R.id.tv_doctor);
        checkNoTipView = rootView.findViewById(R.id.tv_check_no_tip);
        checkNoView = rootView.findViewById(R.id.tv_check_no);
        patientTipView = rootView.findViewById(R.id.tv_patient_tip);
        nameView = rootView.findViewById(R.id.tv_name);
        sexView = rootView.findViewById(R.id.tv_sex);
        ageView = rootView.findViewById(R.id.tv_age);
        TextView hospitalAllergyTipView = rootView.findViewById(R.id.tv_history_of_allergies_tip);
        TextView hospitalAllergyView = rootView.findViewById(R.id.tv_history_of_allergies);
        TextView pastMedicalHistoryTipView = rootView.findViewById(R.id.tv_past_medical_history_tip);
        TextView pastMedicalHistoryView = rootView.findViewById(R.id.tv_past_medical_history);
        TextView patientSignTipView = rootView.findViewById(R.id.tv_patient_sign_tip);
        TextView patientSignView = rootView.findViewById(R.id.tv_patient_sign);
        TextView initialDiagnosisTipView = rootView.findViewById(R.id.tv_initial_diagnosis_tip);
        TextView initialDiagnosisView = rootView.findViewById(R.id.tv_initial_diagnosis);
        TextView inspectionPurposeTipView = rootView.findViewById(R.id.tv_inspection_purpose_tip);
        TextView inspectionPurposeView = rootView.findViewById(R.id.tv_inspection_purpose);

        itemsRecycler = rootView.findViewById(R.id.rv_items);
        // The layout manager is set once here, and each show method only swaps the adapter.
        itemsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        timeView = rootView.findViewById(R.id.tv_time);
        TextView doctorSignatureTipView = rootView.findViewById(R.id.tv_doctor_signature);
        ImageView doctorSignatureView = rootView.findViewById(R.id.iv_doctor_signature);
        moneyView = rootView.findViewById(R.id.tv_money);
        payStatusView = rootView.findViewById(R.id.tv_pay_status);

        rpTipLayout = rootView.findViewById(R.id.ll_rp_tip);
        allergyTipLayout = rootView.findViewById(R.id.ll_history_of_allergies_tip);
        pastHistoryTipLayout = rootView.findViewById(R.id.ll_past_medical_history_tip);
        patientSignTipLayout = rootView.findViewById(R.id.ll_patient_sign_tip);
        initialDiagnosisTipLayout = rootView.findViewById(R.id.ll_initial_diagnosis_tip);
        inspectionPurposeTipLayout = rootView.findViewById(R.id.ll_inspection_purpose_tip);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * A setter may run before or after the view exists. If before, the show call returns early and
     * onCreateView repeats it.
     */
    public void setLisResults(List<LisResultQueryData> lisResults) {
        this.lisResultList = lisResults;
        requisitionType = 3;
        showLisReport();
    }

    /**
     * Leaves requisitionType unchanged. For exam and lab documents onCreateView never calls
     * showPatientInfo, so card data appears there only if this runs after the view exists.
     */
    public void setConsultingRoom(ConsultingRoomBean consultingRoomBean) {
        this.consultingRoomBean = consultingRoomBean;

        showPatientInfo();
    }

    public void setRecipes(List<SzlhRecipeInfo> recipeInfoList) {
        recipeList = recipeInfoList;
        requisitionType = 1;
        showRecipes();
    }

    public void setExamResult(SzlhExamResult szlhExamResult) {
        examResult = szlhExamResult;
        requisitionType = 2;
        showExamApply();
    }

    /**
     * Needs both the view and the room bean. Age and sex are parsed from the card's ID number. Sex
     * then falls back to sexCode, where "1" gives 男 and any other non-blank code gives 女, and
     * finally to an empty visible text.
     */
    private void showPatientInfo() {
        if (rootView == null || consultingRoomBean == null) return;
        PatientCard patientCard = consultingRoomBean.getPatientCard();
        if (patientCard != null) {
            Map<String, String> ageAndSex = CommonUtil.parseIdCard(patientCard.getIdNumber());
            String age = ageAndSex.get("age");
            String sex = ageAndSex.get("sex");
            UiUtils.setTextSafe(nameView, patientCard.getName());
            if (!CommonUtil.isBlank(age)) {
                UiUtils.setTextSafe(ageView, age + "岁");
            } else ageView.setVisibility(View.GONE);
            if (!CommonUtil.isBlank(sex)) {
                UiUtils.setVisibleText(sexView, sex);
            } else if (!CommonUtil.isBlank(patientCard.getSexCode())) {
                UiUtils.setTextSafe(sexView, "1".equals(patientCard.getSexCode()) ? "男" : "女");
            } else UiUtils.setVisibleText(sexView, "");
            // 设置到 UI
            UiUtils.setTextSafe(patientTipView, "就 诊 人：");
            UiUtils.setTextSafe(nameView, patientCard.getName());
        }

        // These optional sections are hidden whether or not a patient card was present.
        allergyTipLayout.setVisibility(View.GONE);
        pastHistoryTipLayout.setVisibility(View.GONE);
        patientSignTipLayout.setVisibility(View.GONE);
        initialDiagnosisTipLayout.setVisibility(View.GONE);
        inspectionPurposeTipLayout.setVisibility(View.GONE);
    }

    /**
     * Header fields come from the first recipe only, and every recipe in the list becomes one row.
     */
    private void showRecipes() {
        if (rootView == null) return;
        // An empty or null list leaves the sheet as it is, without even patient info.
        if (recipeList == null || recipeList.size() <= 0) return;
        // 基础信息
        showPatientInfo();
        SzlhRecipeInfo recipeInfo = recipeList.get(0);
        // A null first entry stops here, after the patient info has already been shown.
        if (recipeInfo == null) return;

        UiUtils.setTextSafe(navTitleView, "处方单");
        UiUtils.setTextSafe(hospitalTitleView, "");
        UiUtils.setTextSafe(titleView, "处方单");
        // 处方单
        UiUtils.setTextSafe(departmentTipView, "门诊科室：");
        UiUtils.setTextSafe(doctorTipView, "门诊医生：");
        UiUtils.setTextSafe(departmentView, recipeInfo.getDeptName());
        UiUtils.setTextSafe(doctorView, recipeInfo.getDoctorName());
        UiUtils.setTextSafe(checkNoTipView, "处方单号：");
        UiUtils.setTextSafe(checkNoView, recipeInfo.getRecipeNo());
        // Recipes show neither a price nor a payment status.
        payStatusView.setVisibility(View.GONE);
        moneyView.setVisibility(View.GONE);
        // 时间
        UiUtils.setTextSafe(timeView, recipeInfo.getOperDate());
        itemsRecycler.setAdapter(new RecyclerView.Adapter<CommonViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                SzlhRecipeInfo item = recipeList.get(position);
                // The title is the item name, two spaces, then the recipe flag in brackets.
                UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_advice_name), item.getItemName() + "  （" + item.getRecipeFlag() + ")");
                String frequency = CommonUtil.translateFrequency(item.getFrequencyCode());
                String dosage = CommonUtil.joinStrings(item.getDoseOnce(), item.getDoseUnit());
                String method = CommonUtil.joinStrings(item.getUseName());
                // Each part is added only when non-blank. With frequency F, dosage D and method M
                // the line reads "用法用量：F，每次D，M", and with a blank frequency it starts at "，每次D".
                UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_doctor_name), (CommonUtil.isBlank(frequency) ? "" : ("用法用量：" + frequency))
                        + (CommonUtil.isBlank(dosage) ? "" : ("，每次" + dosage)) + (CommonUtil.isBlank(method) ? "" : ("，" + method)));
            }

            @NonNull
            @Override
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return CommonViewHolder.create(parent, R.layout.item_drug_detail);
            }

            @Override
            public int getItemCount() {
                // Reads the field on each call, so a later setRecipes with a new list changes the
                // count.
                return recipeList == null ? 0 : recipeList.size();
            }
        });
    }

    /**
     * Only the titles, time and rows are filled here. The department, doctor, number and patient
     * fields are not set by this method.
     */
    private void showLisReport() {
        if (rootView == null) return;
        if (lisResultList == null || lisResultList.isEmpty()) return;
        rpTipLayout.setVisibility(View.GONE);
        LisResultQueryData lisResultQueryData = lisResultList.get(0);
        UiUtils.setTextSafe(navTitleView, "检验申请单");
        UiUtils.setTextSafe(hospitalTitleView, "");
        UiUtils.setTextSafe(titleView, "检验申请单");
        payStatusView.setVisibility(View.GONE);
        moneyView.setVisibility(View.GONE);
        // 时间
        UiUtils.setTextSafe(timeView, lisResultQueryData.getProcessDate());
        itemsRecycler.setAdapter(new RecyclerView.Adapter<CommonViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                LisResultQueryData item = lisResultList.get(position);
                // Each row shows only that result's process date.
                UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_text_title), item.getProcessDate());
            }

            @NonNull
            @Override
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return CommonViewHolder.create(parent, R.layout.item_text_view);
            }

            @Override
            public int getItemCount() {
                return lisResultList == null ? 0 : lisResultList.size();
            }
        });
    }

    /**
     * Patient name, sex and age come from the exam result itself rather than from the patient
     * card.
     */
    private void showExamApply() {
        if (rootView == null) return;
        if (examResult == null) return;
        rpTipLayout.setVisibility(View.GONE);

        UiUtils.setTextSafe(navTitleView, "检查申请单");
        UiUtils.setTextSafe(hospitalTitleView, "");
        UiUtils.setTextSafe(titleView, "检查申请单");
        UiUtils.setTextSafe(departmentTipView, "门诊科室：");
        UiUtils.setTextSafe(departmentView, examResult.getApplyDeptName());
        UiUtils.setTextSafe(doctorTipView, "门诊医生：");
        UiUtils.setTextSafe(doctorView, examResult.getApplyDoctor());
        UiUtils.setTextSafe(checkNoTipView, "检查单号：");
        UiUtils.setTextSafe(checkNoView, examResult.getStudyId());
        // 就诊人
        UiUtils.setTextSafe(patientTipView, "就 诊 人：");
        UiUtils.setTextSafe(nameView, examResult.getName());
        String gender = examResult.getGender();
        // Only "M" and "F" are mapped; any other gender value leaves the sex view as it was.
        if ("M".equals(gender)) {
            sexView.setText("男");
        } else if ("F".equals(gender)) {
            sexView.setText("女");
        }
        // A blank age leaves the age view untouched instead of hiding it.
        if (!CommonUtil.isBlank(examResult.getAge())) {
            UiUtils.setTextSafe(ageView, examResult.getAge() + "岁");
        }
        allergyTipLayout.setVisibility(View.GONE);
        pastHistoryTipLayout.setVisibility(View.GONE);
        patientSignTipLayout.setVisibility(View.GONE);
        initialDiagnosisTipLayout.setVisibility(View.GONE);
        inspectionPurposeTipLayout.setVisibility(View.GONE);

        payStatusView.setVisibility(View.GONE);
        moneyView.setVisibility(View.GONE);
        // 时间
        UiUtils.setTextSafe(timeView, examResult.getCheckTime());
        // One exam result yields exactly one row, showing its check item.
        itemsRecycler.setAdapter(new RecyclerView.Adapter<CommonViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_text_title), examResult.getCheckItem());
            }

            @NonNull
            @Override
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return CommonViewHolder.create(parent, R.layout.item_text_view);
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
    }

    /** 添加动画 */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides in from the bottom on enter and slides out on exit.
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls return the same view without re-binding or
        // re-rendering.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_requisition, container, false);
            initViews();
            setTopOffset(180);
            // Replays the setter that ran before inflation.
            switch (requisitionType) {
                case 1:
                    showRecipes();
                    break;
                case 2:
                    // Also calls showLisReport, which returns early unless a lab list was set too.
                    // If both are set, its title, time and adapter replace the exam ones.
                    showExamApply();
                    showLisReport();
                    break;
                case 3:
                    showLisReport();
                    break;
                default:
                    break;
            }
        }
        return rootView;
    }
}
