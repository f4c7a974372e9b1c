/*
 * Android screen where a doctor fills in and submits a surgery application for the patient taken
 * from HospitalCache. Each form row's click opens one of four pickers: a single-choice list, a
 * three-slot edit list, an operator search dialog, or a date picker. The picked value is stored in
 * the inner FormState and shown in the matching TextView. Dictionary lists are fetched by
 * stored-procedure id through ApplyDataCache, which keeps each parsed list for later clicks, and
 * DepartmentLoader turns the chosen operator's department code into a name. The int type constants
 * route every dialog callback back to its field, and pendingIndex remembers which slot of a
 * three-slot list is being edited. Commit reads the free text, validates, may ask to confirm a
 * weekend date, then builds a SurgicalApplicationOrder for the presenter, whose result arrives
 * through showSubmitSuccess or showSubmitFailure.
 */
package com.elviro.annetconsultation.activity.applysurgery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.simplesearch.SimpleSearchActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.MetComDiagnose;
import com.elviro.annetconsultation.bean.commit.MetOpsApply;
import com.elviro.annetconsultation.bean.commit.MetOpsArrange;
import com.elviro.annetconsultation.bean.commit.MetOpsOperationItem;
import com.elviro.annetconsultation.bean.commit.SurgicalApplicationOrder;
import com.elviro.annetconsultation.bean.dictionary.Anesthesia;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.OperatorBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgeryBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis;
import com.elviro.annetconsultation.fragment.dialogfragment.SearchFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.SimpleEditListDialogFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ListUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DatePickerDialog;
import com.elviro.hospital.szykyy.R;

import com.bigkoo.pickerview.TimePickerView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 申请手术
 */
public class ApplySurgeryActivity extends MVPBaseActivity<ApplySurgeryView, ApplySurgeryPresenter> implements ApplySurgeryView {
    /**
     * Tag used both to show the three-slot edit dialog and to find it again. getSimpleEditFragment
     * and updateEditListItem look it up by this tag, so the instance already on screen is reused
     * and updated in place instead of a second one being stacked.
     */
    private static final String SIMPLE_EDIT_LIST_DIALOG_FRAGMENT = "SimpleEditListDialogFragment";
    /**
     * Tag shared by every single-choice list dialog. getStringListFragment finds the existing
     * instance by it, so all these lists reuse one fragment, and each setData call replaces its
     * title, items and type.
     */
    private static final String STRING_SIMPLE_LIST_DIALOG_FRAGMENT = "StringSimpleListDialogFragment";
    /**
     * Type codes are passed into the dialogs and handed back in onSelected, onItemClick and
     * onCommit, whose switches use them to decide which form field a choice belongs to. Every
     * value here is distinct, so no two fields can be confused within a callback.
     */
    private static final int EDIT_TYPE_DIAGNOSE = 201;
    private static final int EDIT_TYPE_SURGERY_NAME = 202;
    private static final int EDIT_TYPE_ANESTHESIA_METHOD = 203;
    private static final int SELECT_TYPE_OPERATING_ROOM = 102;
    private static final int SELECT_TYPE_SURGERY_CATEGORY = 101;
    private static final int SELECT_TYPE_PLANNED_INTERNAL = 103;
    private static final int SELECT_TYPE_OPERATING_TABLE = 107;
    private static final int SELECT_TYPE_SYPHILIS = 108;
    private static final int SELECT_TYPE_HepatitisB = 109;
    private static final int SELECT_TYPE_ANTI_HCV = 110;
    private static final int SELECT_TYPE_ANTI_HIV1 = 111;
    private static final int SELECT_TYPE_AUDIT_OPINION = 112;
    private static final int SEARCH_TYPE_AUDITOR = 113;
    private static final int SEARCH_TYPE_ASSISTANT2 = 114;
    private static final int SEARCH_TYPE_ASSISTANT3 = 115;
    private static final int SELECT_TYPE_INCI_TYPE = 116;
    private static final int SELECT_TYPE_BODY_POSITION = 117;
    private static final int SELECT_TYPE_CONSOLE_TYPE = 118;
    /**
     * Request codes for SimpleSearchActivity, matched in onActivityResult. A result for
     * SEARCH_OPERATOR is read as a SurgeryBaseInfo and fills a surgery-name slot. A result for
     * SEARCH_DIAGNOSE is read as a SurgicalDiagnosis and fills a diagnosis slot.
     */
    private static final int SEARCH_OPERATOR = 1001;
    private static final int SEARCH_DIAGNOSE = 1002;
    /**
     * Modes for searchListener. The mode set just before a SearchFragment is shown decides which
     * person field its selection fills. SEARCH_TYPE_OPERATOR is also the listener's starting mode.
     */
    private static final int SEARCH_TYPE_OPERATOR = 104;
    private static final int SEARCH_TYPE_ASSISTANT = 106;
    /**
     * Read from HospitalCache in onCreate and may be null. bindPatientInfo then leaves the header
     * as laid out, and commitApply stops after validation without submitting.
     */
    private PatientBean patient;
    /**
     * Created with the activity, so its defaults are fixed at that moment: the surgery date is the
     * next day at 09:00 and the audit time is the time of creation.
     */
    private final FormState formState = new FormState();

    /**
     * Kicked off without a callback in onCreate and called again when an operator is picked, so
     * the department name can be resolved.
     */
    private final DepartmentLoader departmentLoader = new DepartmentLoader();
    /**
     * One picker serves both the surgery date and the audit time. Each call to showPicker replaces
     * its title, start date and listener.
     */
    private final DatePickerHelper datePickerHelper = new DatePickerHelper();

    /**
     * Slot (0 to 2) of the three-slot list row tapped last. onItemClick sets it, and it is read
     * when the choice comes back through onSelected or onActivityResult, so the value lands in the
     * right array element. A second tap before the first result returns would redirect that
     * result.
     */
    private int pendingIndex;

    private TextView patientNameView;
    private TextView patientAgeView;
    private TextView patientBedView;
    private TextView contentNameView;
    private TextView contentBedView;
    private ImageView contentGenderView;
    private TextView contentAgeView;
    private TextView contentDeptView;
    private TextView outpatientNumberView;
    private TextView balanceView;
    /**
     * Built in onCreate with this activity. It holds every dictionary list that has already been
     * fetched, and the index-based lookups in onSelected read from those lists.
     */
    private ApplyDataCache dataCache;

    /**
     * Free-text and checkbox inputs are copied into formState only by readInputs at commit time,
     * not as the user types.
     */
    private EditText surgeryContactEdit;
    private TextView hbsAgView;
    private TextView antiHcvView;
    private TextView antiHiv1View;
    private TextView syphilisView;
    private EditText specialInstructionsEdit;
    private TextView surgeryCategoryView;
    private TextView bodyPositionView;
    private TextView preopDiagnosisView1;
    private TextView preopDiagnosisView2;
    private TextView preopDiagnosisView3;
    private LinearLayout preopDiagnosisLayout1;
    private LinearLayout preopDiagnosisLayout2;
    private LinearLayout preopDiagnosisLayout3;
    private TextView surgeryNameView1;
    private TextView surgeryNameView2;
    private TextView surgeryNameView3;
    private LinearLayout surgeryNameLayout1;
    private LinearLayout surgeryNameLayout2;
    private LinearLayout surgeryNameLayout3;
    private TextView anesthesiaView1;
    private TextView anesthesiaView2;
    private TextView anesthesiaView3;
    private LinearLayout anesthesiaLayout1;
    private LinearLayout anesthesiaLayout2;
    private LinearLayout anesthesiaLayout3;
    private TextView surgeryDateView;
    private TextView operatingRoomView;
    private TextView operatorView;
    private TextView surgeryDeptView;
    private TextView assistantView;
    private TextView assistant2View;
    private TextView assistant3View;
    private TextView operatingTableView;
    private TextView auditorView;
    private CheckBox isolationCheckBox;
    private TextView auditTimeView;
    private TextView auditOpinionView;
    private TextView plannedInternalView;
    private TextView consoleTypeView;
    private TextView inciTypeView;
    private CheckBox selfPayCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById call there depends
        // on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_surgery);

        // Loads departments early with no follow-up action. This fills CacheStore2, so picking an
        // operator later can resolve the department without waiting on the network.
        departmentLoader.loadDepartments(null);
        // Must run before initViews, because initViews calls bindPatientInfo, which reads this
        // field.
        patient = HospitalCache.getPatient();
        dataCache = new ApplyDataCache(this);
        initViews();
    }

    /**
     * Looks up every view and fills the patient header. It hides the three item rows of each
     * three-slot list until onCommit fills them, shows the FormState default dates and room, and
     * wires each row's click to its handler.
     */
    private void initViews() {
        ImageView backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this::onBackClick);

        patientNameView = findViewById(R.id.tv_name);
        patientAgeView = findViewById(R.id.tv_age);
        patientBedView = findViewById(R.id.tv_bed);
        TextView noView = findViewById(R.id.tv_no);
        contentNameView = findViewById(R.id.tv_content_name);
        contentBedView = findViewById(R.id.tv_content_bed);
        contentGenderView = findViewById(R.id.iv_content_gender);
        contentAgeView = findViewById(R.id.tv_content_age);
        contentDeptView = findViewById(R.id.tv_content_dep);
        outpatientNumberView = findViewById(R.id.tv_outpatient_number);
        balanceView = findViewById(R.id.tv_balance);
        bindPatientInfo();
        surgeryCategoryView = findViewById(R.id.tv_surgery_category);
        View surgeryCategoryLayout = findViewById(R.id.ll_surgery_category);
        surgeryCategoryLayout.setOnClickListener(this::onSurgeryCategoryClick);
        bodyPositionView = findViewById(R.id.tv_body_position);
        View bodyPositionLayout = findViewById(R.id.ll_body_position);
        bodyPositionLayout.setOnClickListener(this::onBodyPositionClick);

        View preopDiagnosisLayout = findViewById(R.id.ll_preoperative_diagnosis);
        preopDiagnosisLayout.setOnClickListener(this::onPreopDiagnosisClick);
        preopDiagnosisLayout1 = findViewById(R.id.ll_preoperative_diagnosis_item_1);
        // Item rows start hidden. updatePreopDiagnosisViews shows only the slots that have text.
        preopDiagnosisLayout1.setVisibility(View.GONE);
        preopDiagnosisView1 = findViewById(R.id.tv_preoperative_diagnosis_item_1);
        preopDiagnosisLayout2 = findViewById(R.id.ll_preoperative_diagnosis_item_2);
        preopDiagnosisLayout2.setVisibility(View.GONE);
        preopDiagnosisView2 = findViewById(R.id.tv_preoperative_diagnosis_item_2);
        preopDiagnosisLayout3 = findViewById(R.id.ll_preoperative_diagnosis_item_3);
        preopDiagnosisLayout3.setVisibility(View.GONE);
        preopDiagnosisView3 = findViewById(R.id.tv_preoperative_diagnosis_item_3);

        View surgeryNameLayout = findViewById(R.id.ll_surgery_name);
        surgeryNameLayout.setOnClickListener(this::onSurgeryNameClick);
        surgeryNameView1 = findViewById(R.id.tv_surgery_name_item_1);
        surgeryNameLayout1 = findViewById(R.id.ll_surgery_name_item_1);
        surgeryNameLayout1.setVisibility(View.GONE);
        surgeryNameView2 = findViewById(R.id.tv_surgery_name_item_2);
        surgeryNameLayout2 = findViewById(R.id.ll_surgery_name_item_2);
        surgeryNameLayout2.setVisibility(View.GONE);
        surgeryNameView3 = findViewById(R.id.tv_surgery_name_item_3);
        surgeryNameLayout3 = findViewById(R.id.ll_surgery_name_item_3);
        surgeryNameLayout3.setVisibility(View.GONE);

        View anesthesiaLayout = findViewById(R.id.ll_anesthesia_method);
        anesthesiaLayout.setOnClickListener(this::onAnesthesiaClick);
        anesthesiaView1 = findViewById(R.id.tv_anesthesia_method_item_1);

        anesthesiaLayout1 = findViewById(R.id.ll_anesthesia_method_item_1);
        anesthesiaLayout1.setVisibility(View.GONE);
        anesthesiaView2 = findViewById(R.id.tv_anesthesia_method_item_2);
        anesthesiaLayout2 = findViewById(R.id.ll_anesthesia_method_item_2);
        anesthesiaLayout2.setVisibility(View.GONE);
        anesthesiaView3 = findViewById(R.id.tv_anesthesia_method_item_3);
        anesthesiaLayout3 = findViewById(R.id.ll_anesthesia_method_item_3);
        anesthesiaLayout3.setVisibility(View.GONE);
        surgeryDateView = findViewById(R.id.tv_date_of_surgery);
        // Shows the FormState default, the next day at 09:00, before the user has touched the
        // picker.
        UiUtils.setTextSafe(surgeryDateView, CommonUtil.formatDateMinute(formState.surgeryDate));

        View surgeryDateLayout = findViewById(R.id.ll_date_of_surgery);
        surgeryDateLayout.setOnClickListener(this::pickSurgeryDate);
        operatingRoomView = findViewById(R.id.tv_operating_room);
        // The label matches the name of FormState's default operatingRoom, so what is shown and
        // what is stored agree until the user picks another room.
        UiUtils.setTextSafe(operatingRoomView, "手术麻醉科");
        View operatingRoomLayout = findViewById(R.id.ll_operating_room);
        operatingRoomLayout.setOnClickListener(this::onOperatingRoomClick);

        operatorView = findViewById(R.id.tv_operator);
        View operatorLayout = findViewById(R.id.ll_operator);
        operatorLayout.setOnClickListener(this::onOperatorClick);

        surgeryDeptView = findViewById(R.id.tv_surgery_department);
        assistantView = findViewById(R.id.tv_assistant);
        View assistantLayout = findViewById(R.id.ll_assistant);
        assistantLayout.setOnClickListener(this::onAssistantClick);

        assistant2View = findViewById(R.id.tv_assistant2);
        View assistant2Layout = findViewById(R.id.ll_assistant2);
        assistant2Layout.setOnClickListener(this::onAssistant2Click);

        assistant3View = findViewById(R.id.tv_assistant3);
        View assistant3Layout = findViewById(R.id.ll_assistant3);
        assistant3Layout.setOnClickListener(this::onAssistant3Click);

        operatingTableView = findViewById(R.id.tv_operating_table_number);
        View operatingTableLayout = findViewById(R.id.ll_operating_table_number);
        operatingTableLayout.setOnClickListener(this::onOperatingTableClick);
        consoleTypeView = findViewById(R.id.tv_console_type);
        surgeryContactEdit = findViewById(R.id.ev_surgery_to_contact);
        hbsAgView = findViewById(R.id.tv_HBsAg);
        View hbsAgLayout = findViewById(R.id.ll_HBsAg);
        hbsAgLayout.setOnClickListener(this::onHbsAgClick);

        antiHcvView = findViewById(R.id.tv_Anti_HCV);
        View antiHcvLayout = findViewById(R.id.ll_Anti_HCV);
        antiHcvLayout.setOnClickListener(this::onAntiHcvClick);

        antiHiv1View = findViewById(R.id.tv_anti_hiv1);
        View antiHiv1Layout = findViewById(R.id.ll_anti_hiv1);
        antiHiv1Layout.setOnClickListener(this::onAntiHivClick);

        syphilisView = findViewById(R.id.tv_syphilis);
        LinearLayout syphilisLayout = findViewById(R.id.ll_syphilis);
        syphilisLayout.setOnClickListener(this::onSyphilisClick);
        plannedInternalView = findViewById(R.id.tv_planned_internal_surgery);
        View plannedInternalLayout = findViewById(R.id.ll_planned_internal_surgery);
        plannedInternalLayout.setOnClickListener(this::onPlannedSurgeryClick);

        inciTypeView = findViewById(R.id.tv_inci_type);
        findViewById(R.id.ll_inci_type).setOnClickListener(this::onIncisionClick);

        specialInstructionsEdit = findViewById(R.id.et_special_instructions);
        TextView applyDoctorView = findViewById(R.id.tv_apply_doctor);
        // The applying doctor is display only. submitApply takes the applicant from
        // UserSession.getUserCode and getDeptCode, not from this view.
        UiUtils.setTextSafe(applyDoctorView, UserSession.getUserName());

        auditorView = findViewById(R.id.tv_auditor);
        LinearLayout auditorLayout = findViewById(R.id.ll_auditor);
        auditorLayout.setOnClickListener(this::onAuditorClick);

        auditTimeView = findViewById(R.id.tv_audit_time);
        // Starts at the audit time FormState recorded when it was built.
        UiUtils.setTextSafe(auditTimeView, CommonUtil.formatDateMinute(formState.auditTime));
        View auditTimeLayout = findViewById(R.id.ll_audit_time);
        auditTimeLayout.setOnClickListener(this::pickAuditTime);
        auditOpinionView = findViewById(R.id.tv_audit_opinion);
        View auditOpinionLayout = findViewById(R.id.ll_audit_opinion);
        auditOpinionLayout.setOnClickListener(this::onAuditOpinionClick);

        // isolationCheckBox is read into formState by readInputs. selfPayCheckBox is read directly
        // in submitApply.
        isolationCheckBox = findViewById(R.id.cb_is_isolation);

        selfPayCheckBox = findViewById(R.id.cb_self_pay);

        View commitBtn = findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this::onCommitClick);
    }

    @SuppressLint("SetTextI18n")
    private void bindPatientInfo() {
        if (patient == null) {
            return;
        }

        String name = patient.getPatientName();
        String bed = patient.getBedNo();
        String no = patient.getPatientNo();
        String age = patient.getAge();
        String deptName = patient.getDeptName();
        String gender = patient.getGender();
        if (TextUtils.isEmpty(name)) {
            patientNameView.setVisibility(View.GONE);
        } else {
            patientNameView.setVisibility(View.VISIBLE);
            patientNameView.setText(name);
        }

        if (TextUtils.isEmpty(age)) {
            patientAgeView.setVisibility(View.GONE);
        } else {
            patientAgeView.setVisibility(View.VISIBLE);
            if (age.contains("岁")) {
                patientAgeView.setText(age);
            } else {
                patientAgeView.setText(age + "岁");
            }
        }


        if (TextUtils.isEmpty(bed)) {
            patientBedView.setVisibility(View.GONE);
        } else {
            patientBedView.setText(bed + "床");
        }

        TextView noView = findViewById(R.id.tv_no);
        if (TextUtils.isEmpty(no)) {
            noView.setVisibility(View.GONE);
        } else {
            noView.setVisibility(View.VISIBLE);
            noView.setText(no);
        }


        if (!TextUtils.isEmpty(name)) {
            contentNameView.setText(name);
        } else {
            contentNameView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(bed)) {
            contentBedView.setVisibility(View.GONE);
        } else {
            contentBedView.setText(bed + "床");
        }

        if (!TextUtils.isEmpty(gender)) {
            // Gender code "1" shows the male icon and "2" the female icon. Any other non-empty
            // code leaves the icon that the layout already set, still visible.
            if (gender.equals("1")) {
                contentGenderView.setImageResource(R.drawable.annet_card_male);
            } else if (gender.equals("2")) {
                contentGenderView.setImageResource(R.drawable.annet_card_female);
            }
        } else {
            contentGenderView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(age)) {
            if (age.contains("岁")) {
                contentAgeView.setText(age);
            } else {
                contentAgeView.setText(age + "岁");
            }
        } else {
            contentAgeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(deptName)) {
            contentDeptView.setText(deptName);
        } else {
            contentDeptView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(no)) {
            outpatientNumberView.setText(no);
        } else {
            outpatientNumberView.setVisibility(View.GONE);
        }

        // The balance is always shown as "0". No patient value feeds it here.
        balanceView.setText("0");
    }

    /**
     * Supplies the department list used to turn a department code into a name. It takes the list
     * from CacheStore2 when present; otherwise it calls PROC_GET_COM_DEPARTMENT, parses the result
     * and saves it back to CacheStore2. The follow-up action runs only once a list is available,
     * and a failed request shows a toast instead.
     */
    private static class DepartmentLoader {
        /**
         * Null until a list is read from the cache or parsed. Every loadDepartments call
         * overwrites it from CacheStore2 first.
         */
        private List<DepartmentInfo> departments;

        private void onDepartmentsLoaded(Runnable callback, boolean ok, String result) {
            if (ok) {
                // Saving the parsed list means the next loadDepartments call finds it in
                // CacheStore2 and skips the request.
                departments = JsonParser.parseDepartments(result);
                CacheStore2.saveDepartments(departments);

                if (callback != null) {
                    callback.run();
                }
            } else {
                ToastUtils.show("获取部门数据失败");
            }
        }

        public void loadDepartments(Runnable postAction) {
            // The cache is read on every call, so departments saved by an earlier request are
            // picked up without refetching.
            departments = CacheStore2.getDepartments();
            if (departments == null) {
                String procId = "PROC_GET_COM_DEPARTMENT";
                DataRequest.callProcedure(procId, (ok, result) -> {
                    onDepartmentsLoaded(postAction, ok, result);
                });
            } else {
                if (postAction != null) {
                    postAction.run();
                }
            }
        }
    }

    /**
     * Holds every value chosen on the form. Each three-slot array keeps slot 0 as the required
     * first entry. Slots may be null and need not be contiguous; for example slot 1 can be empty
     * while slot 2 is filled. submitApply reads these fields after validate has passed.
     */
    private class FormState {
        private final SurgicalDiagnosis[] preopDiagnoses = new SurgicalDiagnosis[3];
        private final SurgeryBaseInfo[] surgeryNames = new SurgeryBaseInfo[3];
        private final Anesthesia[] anesthesias = new Anesthesia[3];

        private CodeName surgeryCategory;
        /**
         * The default room equals the first entry of ApplyDataCache.rooms and the label set in
         * initViews, so an untouched form submits this code.
         */
        private CodeName operatingRoom = new CodeName("6121", "手术麻醉科");
        private OperatorBaseInfo operator;
        private CodeName operatorDept;
        private OperatorBaseInfo assistant;
        private CodeName operatingTable;
        private String contact;
        private CodeName hbsAg;
        private CodeName antiHcv;
        private CodeName antiHiv;
        private CodeName syphilis;
        private CodeName incisionType;
        /**
         * Holds the chosen text itself, "是" or "否", from showPlannedSurgeryDialog. submitApply
         * maps "是" to flag "1" and anything else to "0". Null means no choice has been made, and
         * validate reports that.
         */
        private String plannedInternal;
        private OperatorBaseInfo auditor;
        private OperatorBaseInfo assistant2;
        private OperatorBaseInfo assistant3;
        /**
         * Default console type with code "1". validate checks this code together with auditTime,
         * and only onSelected with SELECT_TYPE_CONSOLE_TYPE replaces it.
         */
        private CodeName consoleType = new CodeName("1", "加台");
        private CodeName bodyPosition;
        private boolean isolation;
        private String specialInstructions;

        private Date surgeryDate;
        /**
         * Set to the moment FormState is built, which is also the base for the default surgery
         * date computed in the constructor.
         */
        private Date auditTime = new Date(System.currentTimeMillis());
        private CodeName auditOpinion;

        /**
         * Computes the default surgery date: one day after auditTime, at 09:00. Adding to
         * DAY_OF_MONTH rolls over month and year ends, so the 31st becomes the 1st of the next
         * month. Only year, month, day, hour and minute are set on cal2, so the seconds and
         * milliseconds of the creation moment carry over into the default.
         */
        FormState() {
            Calendar cal = Calendar.getInstance();
            cal.setTime(auditTime);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            Calendar cal2 = Calendar.getInstance();
            cal2.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), 9, 0);
            surgeryDate = new Date(cal2.getTimeInMillis());
        }

        /**
         * Runs every check instead of stopping at the first failure. Each failure increments
         * index, appends "index. text", and is separated from the previous one by a blank line. A
         * missing category and a missing first diagnosis give "1. …" then "2. …". If any check
         * failed, one dialog lists them all and false is returned; otherwise true.
         */
        private boolean validate() {
            int index = 0;
            StringBuilder message = new StringBuilder();

            if (surgeryCategory == null) {
                index++;
                message.append(index).append(". 手术类别不能为空");
            }

            if (preopDiagnoses[0] == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 术前诊断一不能为空");
            }

            // Two diagnosis slots count as the same when they are the same object or share an ICD
            // code.
            if (ListUtil.hasDuplicate(preopDiagnoses, (p1, p2) -> {
                if (p1 == p2) return 0;
                String code1 = p1.getIcdCode();
                String code2 = p2.getIcdCode();
                if (code1.equals(code2)) return 0;

                return -1;
            })) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 术前诊断不能重复");
            }

            if (surgeryNames[0] == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术名称一不能为空");
            }

            // Surgery names are compared by name text rather than by a code.
            if (ListUtil.hasDuplicate(surgeryNames, (p1, p2) -> {
                if (p1 == p2) return 0;
                String code1 = p1.getName();
                String code2 = p2.getName();
                if (code1.equals(code2)) return 0;

                return -1;
            })) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术名称不能重复");
            }

            if (anesthesias[0] == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 麻醉方式一不能为空");
            }

            if (ListUtil.hasDuplicate(anesthesias, (p1, p2) -> {
                if (p1 == p2) return 0;
                String code1 = p1.getName();
                String code2 = p2.getName();
                if (code1.equals(code2)) return 0;

                return -1;
            })) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 麻醉方式不能重复");
            }

            if (surgeryDate == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术日期不能为空");
            }

            // Compares against the time of pressing commit, so a date that was valid when picked
            // can fail later.
            if (surgeryDate.before(new Date(System.currentTimeMillis()))) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术时间不能小于当前时间");
            }

            // Weekend rule: when the application is made on a Saturday or a Sunday, a surgery date
            // falling on any Monday is rejected. For example, applying on a Sunday for the next
            // day at 09:00 adds this message.
            Calendar surgeryCal = Calendar.getInstance();
            surgeryCal.setTime(surgeryDate);
            Calendar applyCal = Calendar.getInstance();
            applyCal.setTime(new Date(System.currentTimeMillis()));
            if (surgeryCal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                    && (applyCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                    || applyCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 周六，周日不能申请周一的手术");
            }

            // A same-day surgery applied for on a Saturday or Sunday must be no later than 11:30
            // that day. tempCal is today at 11:30, so applying at 08:00 for 12:00 fails because
            // 11:30 is before 12:00, while 11:00 passes. On weekdays this block adds nothing.
            if (applyCal.get(Calendar.YEAR) == surgeryCal.get(Calendar.YEAR)
                    && applyCal.get(Calendar.MONTH) == surgeryCal.get(Calendar.MONTH)
                    && applyCal.get(Calendar.DAY_OF_MONTH) == surgeryCal.get(Calendar.DAY_OF_MONTH)) {
                Calendar tempCal = Calendar.getInstance();
                tempCal.set(applyCal.get(Calendar.YEAR), applyCal.get(Calendar.MONTH),
                        applyCal.get(Calendar.DAY_OF_MONTH), 11, 30);

                if (tempCal.before(surgeryCal)
                        && (applyCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                        || applyCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                    if (index != 0) {
                        message.append("\n\n");
                    }
                    index++;
                    message.append(index).append(". 手术时间不能超过限定时间11:30");
                }
            }

            if (operatingRoom == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术室不能为空");
            }

            if (operator == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术者不能为空");
            }

            if (operatorDept == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 术者科室不能为空");
            }

            if (assistant == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 助手不能为空");
            }

            if (operatingTable == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 台序不能为空");
            }

            if (CommonUtil.isEmpty(contact)) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 手术联系不能为空");
            }

            if (hbsAg == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". HBsAg不能为空");
            }

            if (antiHcv == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". anti_HCV不能为空");
            }

            if (antiHiv == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". anti_HCV1/2不能为空");
            }

            if (syphilis == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 梅毒不能为空");
            }

            if (plannedInternal == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 请选择是否是计划内手术");
            }

            // Audit time and opinion are required only once an auditor has been chosen. Without an
            // auditor, submitApply sends no audit fields.
            if (auditor != null) {
                if (auditTime == null) {
                    if (index != 0) {
                        message.append("\n\n");
                    }
                    index++;
                    message.append(index).append(". 审核时间不能为空");
                }

                if (auditOpinion == null) {
                    if (index != 0) {
                        message.append("\n\n");
                    }
                    index++;
                    message.append(index).append(". 审核意见不能为空");
                }
            }

            // With console type code "1", which is the default, a null audit time adds a message
            // that names the console type.
            if ("1".equals(consoleType.getCode()) && auditTime == null) {
                if (index != 0) {
                    message.append("\n\n");
                }
                index++;
                message.append(index).append(". 申请日期内已无").append(consoleType.getName()).append("，请修改手术台类型！");
            }

            // One dialog shows the whole numbered list. The form keeps every value, so the user
            // can fix the fields and commit again.
            if (index != 0) {
                ApplySurgeryActivity.this.getContext();
                CustomDialog.Builder builder = new CustomDialog.Builder(ApplySurgeryActivity.this);
                builder.setTitle("提示");
                builder.setContentLayout(R.layout.view_base_dialog);
                builder.setMessage(message.toString());
                builder.setPositiveButton("返回", (dialog, arg1) -> {
                    dialog.dismiss();
                });
                builder.create().show();
                return false;
            }

            return true;
        }

        /**
         * Must run before validate, because the contact check reads the copied text rather than
         * the EditText.
         */
        private void readInputs() {
            contact = surgeryContactEdit.getText().toString();
            isolation = isolationCheckBox.isChecked();
            specialInstructions = specialInstructionsEdit.getText().toString();
        }
    }

    /**
     * Item names are added in the list's own order, so the index that onSelected gets back maps to
     * the same element of dataCache.anesthesiaTypes. That holds because fetchData stores the same
     * list it passes to this callback.
     */
    private void showAnesthesiaList(boolean ok, List<Anesthesia> result) {
        ArrayList<String> anesthesias = new ArrayList<>();
        if (ok) {
            for (Anesthesia anesthesia : result) {
                anesthesias.add(anesthesia.getName());
            }

            // The chosen method arrives in onSelected under EDIT_TYPE_ANESTHESIA_METHOD and is
            // written to the slot held in pendingIndex.
            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("麻醉方式", anesthesias, 1, EDIT_TYPE_ANESTHESIA_METHOD);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    private void onCommitClick(View v) {
        commitApply();
    }

    /**
     * The mode is set before the dialog shows, so the person chosen there fills auditor. A new
     * SearchFragment is created on every call, with searchListener as its callback.
     */
    private void showAuditorList(boolean ok, List<OperatorBaseInfo> result) {
        if (ok) {
            searchListener.setSearchType(SEARCH_TYPE_AUDITOR, result);
            SearchFragment<OperatorBaseInfo> searchFragment = new SearchFragment<>();
            searchFragment.setCallback(searchListener);
            searchFragment.setItems(result);
            searchFragment.show(getSupportFragmentManager(), "SearchFragment<OperatorBaseInfo>");
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Updates only the three display rows. formState.preopDiagnoses was already set slot by slot
     * in onActivityResult. A non-empty entry shows its row with the text, and an empty or missing
     * one hides the row and clears it, so {"A", null, "C"} shows rows 1 and 3. A null array
     * changes nothing.
     */
    private void updatePreopDiagnosisViews(String[] items) {
        if (items == null) {
            return;
        }

        if (items.length > 0 && !CommonUtil.isEmpty(items[0])) {
            preopDiagnosisLayout1.setVisibility(View.VISIBLE);
            preopDiagnosisView1.setText(items[0]);
        } else {
            preopDiagnosisLayout1.setVisibility(View.GONE);
            preopDiagnosisView1.setText("");
        }

        if (items.length > 1 && !CommonUtil.isEmpty(items[1])) {
            preopDiagnosisLayout2.setVisibility(View.VISIBLE);
            preopDiagnosisView2.setText(items[1]);
        } else {
            preopDiagnosisLayout2.setVisibility(View.GONE);
            preopDiagnosisView2.setText("");

        }

        if (items.length > 2 && !CommonUtil.isEmpty(items[2])) {
            preopDiagnosisLayout3.setVisibility(View.VISIBLE);
            preopDiagnosisView3.setText(items[2]);
        } else {
            preopDiagnosisLayout3.setVisibility(View.GONE);
            preopDiagnosisView3.setText("");
        }
    }

    /**
     * Choices come from the shared infectionTypes list, and onSelected stores the one at the
     * returned index into hbsAg.
     */
    private void showHbsAgDialog(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }

            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("HBsAg", items, 1, SELECT_TYPE_HepatitisB);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * The result comes back in onActivityResult as a SurgeryBaseInfo and fills surgeryNames at
     * pendingIndex.
     */
    private void openSurgerySearch() {
        SimpleSearchActivity.startForResult(this, SEARCH_OPERATOR);
    }

    private void onBodyPositionClick(View v) {
        loadBodyPositions();
    }

    /**
     * Same show-or-hide rule as for diagnoses, applied to the anesthesia rows.
     * formState.anesthesias was already set in onSelected.
     */
    private void updateAnesthesiaViews(String[] items) {
        if (items == null) {
            return;
        }

        if (items.length > 0 && !CommonUtil.isEmpty(items[0])) {
            anesthesiaLayout1.setVisibility(View.VISIBLE);
            anesthesiaView1.setText(items[0]);
        } else {
            anesthesiaLayout1.setVisibility(View.GONE);
            anesthesiaView1.setText("");
        }

        if (items.length > 1 && !CommonUtil.isEmpty(items[1])) {
            anesthesiaLayout2.setVisibility(View.VISIBLE);
            anesthesiaView2.setText(items[1]);
        } else {
            anesthesiaLayout2.setVisibility(View.GONE);
            anesthesiaView2.setText("");
        }

        if (items.length > 2 && !CommonUtil.isEmpty(items[2])) {
            anesthesiaLayout3.setVisibility(View.VISIBLE);
            anesthesiaView3.setText(items[2]);
        } else {
            anesthesiaLayout3.setVisibility(View.GONE);
            anesthesiaView3.setText("");

        }
    }

    /**
     * Returns the single-choice fragment currently registered under its tag, or a new one if none
     * exists. Every single-choice list in this class goes through here, so one instance is shared
     * and reconfigured by each setData call.
     */
    private StringSimpleListDialogFragment getStringListFragment() {
        Fragment temp = getSupportFragmentManager().findFragmentByTag(STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        return (StringSimpleListDialogFragment) (temp == null ? StringSimpleListDialogFragment.newInstance() : temp);
    }

    /**
     * Same show-or-hide rule for the surgery-name rows. formState.surgeryNames was filled earlier
     * in onActivityResult.
     */
    private void updateSurgeryNameViews(String[] items) {
        if (items == null) {
            return;
        }

        if (items.length > 0 && !CommonUtil.isEmpty(items[0])) {
            surgeryNameLayout1.setVisibility(View.VISIBLE);
            surgeryNameView1.setText(items[0]);
        } else {
            surgeryNameLayout1.setVisibility(View.GONE);
            surgeryNameView1.setText("");
        }

        if (items.length > 1 && !CommonUtil.isEmpty(items[1])) {
            surgeryNameLayout2.setVisibility(View.VISIBLE);
            surgeryNameView2.setText(items[1]);
        } else {
            surgeryNameLayout2.setVisibility(View.GONE);
            surgeryNameView2.setText("");
        }

        if (items.length > 2 && !CommonUtil.isEmpty(items[2])) {
            surgeryNameLayout3.setVisibility(View.VISIBLE);
            surgeryNameView3.setText(items[2]);
        } else {
            surgeryNameLayout3.setVisibility(View.GONE);
            surgeryNameView3.setText("");
        }
    }

    /**
     * Maps the role to a search mode: 2 fills assistant2, 3 fills assistant3, and any other value,
     * including the 1 used by onAssistantClick, fills assistant.
     */
    private void showOperatorList(int type, boolean ok, List<OperatorBaseInfo> result) {
        if (ok) {
            if (type == 2) {
                searchListener.setSearchType(SEARCH_TYPE_ASSISTANT2, result);
            } else if (type == 3) {
                searchListener.setSearchType(SEARCH_TYPE_ASSISTANT3, result);
            } else {
                searchListener.setSearchType(SEARCH_TYPE_ASSISTANT, result);
            }

            SearchFragment<OperatorBaseInfo> searchFragment = new SearchFragment<>();
            searchFragment.setCallback(searchListener);
            searchFragment.setItems(result);
            searchFragment.show(getSupportFragmentManager(), "SearchFragment<OperatorBaseInfo>");
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Builds display names in list order, so the index returned to onSelected picks the matching
     * CodeName from dataCache.surgeryTypes.
     */
    private void showSurgeryCategoryDialog(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }

            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("手术类别", items, 3, SELECT_TYPE_SURGERY_CATEGORY);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Same pattern as the other load methods: a list already cached is shown at once. Otherwise
     * requestData shows a waiting dialog, fetches by procedure id, caches the parsed list and then
     * calls the show method with the outcome.
     */
    private void loadSurgeryTypes() {
        if (dataCache.surgeryTypes != null) {
            showSurgeryCategoryDialog(true, dataCache.surgeryTypes);
        } else {
            dataCache.requestData("PROC_VANNET_SURGERYTYPE", (boolean ok, List<CodeName> result) -> {
                showSurgeryCategoryDialog(ok, result);
            });
        }
    }

    private void onSyphilisClick(View v) {
        loadSyphilisTypes();
    }

    private void onHbsAgClick(View v) {
        loadHbsTypes();
    }

    private void onAntiHcvClick(View v) {
        loadInfectionTypes();
    }

    private void onAntiHivClick(View v) {
        loadHivTypes();
    }

    private void onAuditOpinionClick(View v) {
        loadAuditOpinions();
    }

    /**
     * HBsAg, anti-HCV, anti-HIV and syphilis all read infectionTypes from the same procedure, so
     * the first successful fetch for any one of them serves all four.
     */
    private void loadHbsTypes() {
        if (dataCache.infectionTypes != null) {
            showHbsAgDialog(true, dataCache.infectionTypes);
        } else {
            dataCache.requestData("PROC_VANNET_INFECTIONTYPERESULT", (boolean ok, List<CodeName> result) -> {
                showHbsAgDialog(ok, result);
            });
        }
    }

    /**
     * Pushes a chosen value into the given slot of the open three-slot edit dialog. If no fragment
     * with that tag exists, for example because it was dismissed while the search activity was
     * open, nothing is updated, though the formState slot is still set by the caller.
     */
    private void updateEditListItem(String item, int index) {
        Fragment temp = getSupportFragmentManager().findFragmentByTag(SIMPLE_EDIT_LIST_DIALOG_FRAGMENT);
        if (temp == null) {
            return;
        }

        if (temp instanceof SimpleEditListDialogFragment) {
            ((SimpleEditListDialogFragment) temp).updateValue(item, index);
        }
    }

    private void openDiagnosisSearch() {
        SimpleSearchActivity.startForResult(this, SEARCH_DIAGNOSE);
    }

    /**
     * Table-order names in list order. onSelected looks the chosen index up in
     * dataCache.operationOrders.
     */
    private void showOperatingTableDialog(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }

            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("台序", items, 3, SELECT_TYPE_OPERATING_TABLE);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * The operator list is shared by the auditor, operator and assistant pickers, so one
     * successful fetch serves all of them.
     */
    private void loadAuditors() {
        if (dataCache.operators != null) {
            showAuditorList(true, dataCache.operators);
        } else {
            dataCache.requestData("PROC_VANNET_OPERATOR", (boolean ok, List<OperatorBaseInfo> result) -> {
                showAuditorList(ok, result);
            });
        }
    }

    private void loadAuditOpinions() {
        if (dataCache.approvalNotes != null) {
            showAuditOpinionList(true, dataCache.approvalNotes);
        } else {
            dataCache.requestData("PROC_VANNET_OPERATOINAPPRNOTE", (boolean ok, List<CodeName> result) -> {
                showAuditOpinionList(ok, result);
            });
        }
    }

    /**
     * Opinion names in list order. onSelected stores dataCache.approvalNotes at the chosen index
     * into auditOpinion.
     */
    private void showAuditOpinionList(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }

            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("审核意见", items, 1, SELECT_TYPE_AUDIT_OPINION);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * The picker opens on the current surgery date. The selected date is stored, shown and the
     * picker closed by setSurgeryDate.
     */
    private void pickSurgeryDate(View v) {
        datePickerHelper.showPicker("手术日期", formState.surgeryDate, (date) -> {
            setSurgeryDate(date);
        });
    }

    private void setSurgeryDate(Date date) {
        // Keeps its own copy of the Date, so formState does not share the instance passed in by
        // the picker.
        formState.surgeryDate = new Date(date.getTime());
        UiUtils.setTextSafe(surgeryDateView, CommonUtil.formatDateMinute(date));
        datePickerHelper.dismissPicker();
    }

    /**
     * Same flow as the surgery date, but the result goes into auditTime.
     */
    private void pickAuditTime(View v) {
        datePickerHelper.showPicker("审核时间", formState.auditTime, (date) -> {
            setAuditTime(date);
        });
    }

    private void setAuditTime(Date date) {
        formState.auditTime = new Date(date.getTime());
        UiUtils.setTextSafe(auditTimeView, CommonUtil.formatDateMinute(date));
        datePickerHelper.dismissPicker();
    }

    /**
     * Syphilis choices reuse infectionTypes, and the index is looked up there in onSelected.
     */
    private void showSyphilisDialog(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }
            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("梅毒", items, 1, SELECT_TYPE_SYPHILIS);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Body positions in list order. onSelected stores the CodeName, and submitApply sends only its
     * name.
     */
    private void showBodyPositionDialog(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }
            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("体位", items, 1, SELECT_TYPE_BODY_POSITION);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Shares infectionTypes with the other three test-result pickers.
     */
    private void loadSyphilisTypes() {
        if (dataCache.infectionTypes != null) {
            showSyphilisDialog(true, dataCache.infectionTypes);
        } else {
            dataCache.requestData("PROC_VANNET_INFECTIONTYPERESULT", (boolean ok, List<CodeName> result) -> {
                showSyphilisDialog(ok, result);
            });
        }
    }

    /**
     * Opens the three-slot edit list prefilled with the current anesthesia names, with null for
     * empty slots. Tapping a slot comes back through onItemClick with EDIT_TYPE_ANESTHESIA_METHOD,
     * which records the slot and opens the method list.
     */
    private void showAnesthesiaDialog() {
        ArrayList<String> tags = new ArrayList<>(3);
        tags.add("麻醉方式1");
        tags.add("麻醉方式2");
        tags.add("麻醉方式3");
        String[] items = new String[3];
        for (int i = 0; i < formState.anesthesias.length; i++) {
            Anesthesia anesthesia = formState.anesthesias[i];
            if (anesthesia == null) {
                continue;
            }
            items[i] = anesthesia.getName();
        }

        SimpleEditListDialogFragment fragment = getSimpleEditFragment();
        fragment.setup(tags, items, "麻醉方式", false, EDIT_TYPE_ANESTHESIA_METHOD);
        fragment.show(getSupportFragmentManager(), SIMPLE_EDIT_LIST_DIALOG_FRAGMENT);
    }

    /**
     * A cached list is shown directly. Otherwise the result of PROC_VANNET_CASEANESTYPE is parsed
     * into Anesthesia objects before being shown.
     */
    private void loadAnesthesiaData() {
        if (dataCache.anesthesiaTypes != null) {
            showAnesthesiaList(true, dataCache.anesthesiaTypes);
        } else {
            dataCache.requestData("PROC_VANNET_CASEANESTYPE", (boolean ok, List<Anesthesia> result) -> {
                showAnesthesiaList(ok, result);
            });
        }
    }

    /**
     * Incision types are optional on the form. submitApply sends a code only when one has been
     * chosen.
     */
    private void loadIncisionTypes() {
        if (dataCache.incisionTypes != null) {
            showIncisionTypeDialog(true, dataCache.incisionTypes);
        } else {
            dataCache.requestData("PROC_VANNET_INCITYPE", (boolean ok, List<CodeName> result) -> {
                showIncisionTypeDialog(ok, result);
            });
        }
    }

    private void showIncisionTypeDialog(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }

            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("切口类型", items, 1, SELECT_TYPE_INCI_TYPE);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Anti-HCV reads the same infectionTypes list as HBsAg, anti-HIV and syphilis.
     */
    private void loadInfectionTypes() {
        if (dataCache.infectionTypes != null) {
            showAntiHcvList(true, dataCache.infectionTypes);
        } else {
            dataCache.requestData("PROC_VANNET_INFECTIONTYPERESULT", (boolean ok, List<CodeName> result) -> {
                showAntiHcvList(ok, result);
            });
        }
    }

    /**
     * Names in list order. onSelected stores the chosen index from infectionTypes into antiHcv.
     */
    private void showAntiHcvList(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }

            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("Anti-HCV", items, 1, SELECT_TYPE_ANTI_HCV);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Anti-HIV also uses the shared infectionTypes list.
     */
    private void loadHivTypes() {
        if (dataCache.infectionTypes != null) {
            showAntiHivList(true, dataCache.infectionTypes);
        } else {
            dataCache.requestData("PROC_VANNET_INFECTIONTYPERESULT", (boolean ok, List<CodeName> result) -> {
                showAntiHivList(ok, result);
            });
        }
    }

    private void showAntiHivList(boolean ok, List<CodeName> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (CodeName codeName : result) {
                items.add(codeName.getName());
            }
            StringSimpleListDialogFragment fragment = getStringListFragment();
            fragment.setData("Anti-HIV1/2", items, 1, SELECT_TYPE_ANTI_HIV1);
            fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Rooms come from the fixed list built in ApplyDataCache, so no request or waiting dialog is
     * involved.
     */
    private void showOperatingRoomDialog() {
        ArrayList<String> items = new ArrayList<>();
        for (CodeName codeName : dataCache.rooms) {
            items.add(codeName.getName());
        }

        StringSimpleListDialogFragment fragment = getStringListFragment();
        fragment.setData("手术室", items, 1, SELECT_TYPE_OPERATING_ROOM);
        fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
    }

    /**
     * A cached table-order list is shown at once. Otherwise it is fetched with
     * PROC_VANNET_OPERATOINORDER.
     */
    private void loadOperatingTables() {
        if (dataCache.operationOrders != null) {
            showOperatingTableDialog(true, dataCache.operationOrders);
        } else {
            dataCache.requestData("PROC_VANNET_OPERATOINORDER", (boolean ok, List<CodeName> result) -> {
                showOperatingTableDialog(ok, result);
            });
        }
    }

    /**
     * Offers the two literal answers. onSelected stores the chosen text itself, not an index.
     */
    private void showPlannedSurgeryDialog() {
        ArrayList<String> items = new ArrayList<>(2);
        items.add("是");
        items.add("否");

        StringSimpleListDialogFragment fragment = getStringListFragment();
        fragment.setData("计划内手术", items, 1, SELECT_TYPE_PLANNED_INTERNAL);
        fragment.show(getSupportFragmentManager(), STRING_SIMPLE_LIST_DIALOG_FRAGMENT);
    }

    /**
     * Sets the SEARCH_TYPE_OPERATOR mode, so the chosen person fills operator and triggers the
     * department lookup in searchListener.onSelected.
     */
    private void showOperatorSearch(boolean ok, List<OperatorBaseInfo> result) {
        ArrayList<String> items = new ArrayList<>();
        if (ok) {
            for (OperatorBaseInfo operatorBaseInfo : result) {
                items.add(operatorBaseInfo.getOperatorName());
            }

            SearchFragment<OperatorBaseInfo> searchFragment = new SearchFragment<>();
            searchFragment.setItems(result);
            searchListener.setSearchType(SEARCH_TYPE_OPERATOR, result);
            searchFragment.setCallback(searchListener);
            searchFragment.show(getSupportFragmentManager(), "SearchFragment<OperatorBaseInfo>");
        } else {
            ToastUtils.show("获取数据失败");
        }
    }

    /**
     * Shares the operators list with the auditor and assistant pickers.
     */
    private void loadSurgeonOperators() {
        if (dataCache.operators != null) {
            showOperatorSearch(true, dataCache.operators);
        } else {
            dataCache.requestData("PROC_VANNET_OPERATOR", (boolean ok, List<OperatorBaseInfo> result) -> {
                showOperatorSearch(ok, result);
            });
        }
    }

    /**
     * A cache hit goes straight to showOperatorList. A fetch goes through
     * showOperatorSearchResult, which forwards the same arguments, so both paths show the same
     * dialog for the given role.
     */
    private void loadOperators(int role) {
        if (dataCache.operators != null) {
            showOperatorList(role, true, dataCache.operators);
        } else {
            dataCache.requestData("PROC_VANNET_OPERATOR", (boolean ok, List<OperatorBaseInfo> result) -> {
                showOperatorSearchResult(role, ok, result);
            });
        }
    }

    /**
     * A cached body-position list is shown at once. Otherwise PROC_VANNET_BODYLOTION is fetched.
     */
    private void loadBodyPositions() {
        if (dataCache.bodyPositions != null) {
            showBodyPositionDialog(true, dataCache.bodyPositions);
        } else {
            dataCache.requestData("PROC_VANNET_BODYLOTION", (boolean ok, List<CodeName> result) -> {
                showBodyPositionDialog(ok, result);
            });
        }
    }

    /**
     * Per-activity cache of dictionary lists. Each list stays null until its first successful
     * fetch and is then reused by every picker that reads it, while rooms is a fixed list built in
     * the constructor. The activity is held through a WeakReference, and requestData reports
     * failure instead of requesting once it has been cleared.
     */
    public static class ApplyDataCache {
        private final WeakReference<Activity> activityRef;
        private List<OperatorBaseInfo> operators;
        private List<CodeName> approvalNotes;
        /**
         * Fixed at construction and never fetched, which is why showOperatingRoomDialog reads it
         * directly.
         */
        private final List<CodeName> rooms;
        private List<CodeName> bodyPositions;
        private List<CodeName> surgeryTypes;
        private List<Anesthesia> anesthesiaTypes;
        private List<CodeName> infectionTypes;
        private List<CodeName> operationOrders;
        private List<CodeName> incisionTypes;
        private List<CodeName> consoleTypes;

        /**
         * Result hook for requestData. ok is false when the request failed, the activity is gone,
         * or parsing produced null.
         */
        interface ResultCallback<T> {
            void onResult(boolean ok, T result);
        }

        /**
         * The first room matches FormState's default operatingRoom, so index 0 in the room dialog
         * selects the same value as the untouched form.
         */
        ApplyDataCache(Activity activity) {
            activityRef = new WeakReference<>(activity);
            rooms = new ArrayList<>();

            rooms.add(new CodeName("6121", "手术麻醉科"));
            rooms.add(new CodeName("1234", "日间手术中心"));
        }

        /**
         * On success fetchData parses and stores the list; on failure the callback gets (false,
         * null). In both cases DialogUtil.dismissAll closes the waiting dialog that requestData
         * opened.
         */
        private void onLoaded(String procId, ResultCallback callback, boolean ok, String result) {
            if (ok) {
                fetchData(result, procId, callback);
            } else {
                callback.onResult(false, null);
            }

            DialogUtil.dismissAll();
        }

        /**
         * The procedure id chooses the parser and the field to fill. The callback's ok is true
         * exactly when parsing returned a non-null list. Each cached field is assigned before the
         * callback, so a dialog index maps straight back into that field. A procedure id not
         * listed here stores nothing and calls back nothing.
         */
        private void fetchData(String result, String procId, ResultCallback callback) {
            switch (procId) {
                case "PROC_VANNET_SURGERYTYPE": {
                    List<CodeName> list = JsonParser.parseCodeNames(result);
                    surgeryTypes = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_CASEANESTYPE": {
                    List<Anesthesia> list = JsonParser.parseAnesthesias(result);
                    anesthesiaTypes = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_INFECTIONTYPERESULT": {
                    List<CodeName> list = JsonParser.parseCodeNames(result);
                    infectionTypes = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_OPERATOINORDER": {
                    List<CodeName> list = JsonParser.parseCodeNames(result);
                    operationOrders = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_INCITYPE": {
                    List<CodeName> list = JsonParser.parseCodeNames(result);
                    incisionTypes = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_BODYLOTION": {
                    List<CodeName> list = JsonParser.parseCodeNames(result);
                    bodyPositions = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_OPERATOINAPPRNOTE": {
                    List<CodeName> list = JsonParser.parseCodeNames(result);
                    approvalNotes = list;
                    callback.onResult(list != null, list);
                }
                break;
                case "PROC_VANNET_OPERATOR": {
                    List<OperatorBaseInfo> list = JsonParser.parseOperators(result);
                    operators = list;
                    callback.onResult(list != null, list);
                }
                break;
            }
        }

        /**
         * Returns without doing anything when the callback is null. Reports failure at once, with
         * no request, when the activity is no longer reachable. Otherwise it shows a waiting
         * dialog and calls the procedure, and onLoaded handles the answer.
         */
        private <T> void requestData(String procId, ResultCallback<T> callback) {
            if (callback == null) {
                return;
            }

            if (activityRef == null) {
                callback.onResult(false, null);
                return;
            }

            Activity activity = activityRef.get();
            if (activity == null) {
                callback.onResult(false, null);
                return;
            }

            DialogUtil.showWaitingDialog(activity);
            DataRequest.callProcedure(procId, (ok, result) -> {
                onLoaded(procId, callback, ok, result);
            });
        }
    }

    /**
     * One listener is shared by every SearchFragment in this activity. Its searchType must be set
     * before each dialog is shown, or a selection would fill the field of the previous search.
     */
    SearchListener searchListener = new SearchListener();

    private class SearchListener implements SearchFragment.SearchCallback<OperatorBaseInfo> {
        int searchType = SEARCH_TYPE_OPERATOR;

        /**
         * Only the mode is kept. The list argument is not stored, since the dialog gets its items
         * through setItems.
         */
        void setSearchType(int searchType, List<OperatorBaseInfo> result) {
            this.searchType = searchType;
        }

        @Override
        public void bind(TextView view, OperatorBaseInfo item) {
            UiUtils.setTextSafe(view, item.getOperatorName());
        }

        @Override
        public List<OperatorBaseInfo> filter(List<OperatorBaseInfo> items, String filter) {
            if (items == null) {
                return null;
            }

            ArrayList<OperatorBaseInfo> newItems = new ArrayList<>();
            for (OperatorBaseInfo item : items) {
                if (item == null) {
                    continue;
                }

                if ((item.getOperatorName() != null && item.getOperatorName().contains(filter))
                        || (item.getOperatorCode() != null && item.getOperatorCode().startsWith(filter))) {
                    newItems.add(item);
                }
            }

            return newItems;
        }

        @Override
        public void onSelected(OperatorBaseInfo item) {
            switch (searchType) {
                case SEARCH_TYPE_OPERATOR:
                    formState.operator = item;
                    // operatorDept first holds only the department code with an empty name, and
                    // the label shows that code. validate therefore sees a department even if the
                    // name lookup finds nothing. syncDepartment replaces it with code plus name
                    // once departments are available.
                    formState.operatorDept = new CodeName(formState.operator.getDepartmentCode(), "");
                    UiUtils.setTextSafe(operatorView, item.getOperatorName());
                    UiUtils.setTextSafe(surgeryDeptView, formState.operatorDept.getCode());
                    departmentLoader.loadDepartments(this::syncDepartment);
                    break;
                case SEARCH_TYPE_ASSISTANT:
                    formState.assistant = item;
                    UiUtils.setTextSafe(assistantView, item.getOperatorName());
                    break;
                case SEARCH_TYPE_AUDITOR:
                    formState.auditor = item;
                    UiUtils.setTextSafe(auditorView, item.getOperatorName());
                    break;
                case SEARCH_TYPE_ASSISTANT2:
                    formState.assistant2 = item;
                    UiUtils.setTextSafe(assistant2View, item.getOperatorName());
                    break;
                case SEARCH_TYPE_ASSISTANT3:
                    formState.assistant3 = item;
                    UiUtils.setTextSafe(assistant3View, item.getOperatorName());
                    break;
            }
        }

        /**
         * Finds the department whose code equals the operator's. The first match wins and replaces
         * the label with the department name. With no departments or no match, the code-only value
         * and label set in onSelected stay.
         */
        private void syncDepartment() {
            if (departmentLoader.departments == null || departmentLoader.departments.size() <= 0) {
                return;
            }

            for (DepartmentInfo department : departmentLoader.departments) {
                if (!department.getDeptCode().equals(formState.operator.getDepartmentCode())) {
                    continue;
                }

                formState.operatorDept = new CodeName(formState.operator.getDepartmentCode(),
                        department.getDeptName());
                UiUtils.setTextSafe(surgeryDeptView, formState.operatorDept.getName());
                break;
            }
        }
    }

    /**
     * Callback from the single-choice dialogs. The text is shown as picked, and the coded value is
     * taken from the cached list at the same index. The size check leaves the previous value
     * unchanged if the index falls outside the list. The planned-surgery choice stores its text,
     * and an anesthesia choice goes into the slot held by pendingIndex.
     */
    @Override
    public void onSelected(int index, String item, int type) {
        switch (type) {
            case SELECT_TYPE_AUDIT_OPINION:
                UiUtils.setTextSafe(auditOpinionView, item);
                if (dataCache.approvalNotes != null && dataCache.approvalNotes.size() > index) {
                    formState.auditOpinion = dataCache.approvalNotes.get(index);
                }
                break;
            case SELECT_TYPE_HepatitisB:
                UiUtils.setTextSafe(hbsAgView, item);
                if (dataCache.infectionTypes != null && dataCache.infectionTypes.size() > index) {
                    formState.hbsAg = dataCache.infectionTypes.get(index);
                }
                break;
            case SELECT_TYPE_ANTI_HCV:
                UiUtils.setTextSafe(antiHcvView, item);
                if (dataCache.infectionTypes != null && dataCache.infectionTypes.size() > index) {
                    formState.antiHcv = dataCache.infectionTypes.get(index);
                }
                break;
            case SELECT_TYPE_ANTI_HIV1:
                UiUtils.setTextSafe(antiHiv1View, item);
                if (dataCache.infectionTypes != null && dataCache.infectionTypes.size() > index) {
                    formState.antiHiv = dataCache.infectionTypes.get(index);
                }
                break;
            case SELECT_TYPE_OPERATING_ROOM:
                UiUtils.setTextSafe(operatingRoomView, item);
                if (dataCache.rooms != null && dataCache.rooms.size() > index) {
                    formState.operatingRoom = dataCache.rooms.get(index);
                }
                break;
            case SELECT_TYPE_BODY_POSITION:
                UiUtils.setTextSafe(bodyPositionView, item);
                if (dataCache.bodyPositions != null && dataCache.bodyPositions.size() > index) {
                    formState.bodyPosition = dataCache.bodyPositions.get(index);
                }
                break;
            case SELECT_TYPE_INCI_TYPE:
                UiUtils.setTextSafe(inciTypeView, item);
                if (dataCache.incisionTypes != null && dataCache.incisionTypes.size() > index) {
                    formState.incisionType = dataCache.incisionTypes.get(index);
                }
                break;
            case SELECT_TYPE_CONSOLE_TYPE:
                UiUtils.setTextSafe(consoleTypeView, item);
                if (dataCache.consoleTypes != null && dataCache.consoleTypes.size() > index) {
                    formState.consoleType = dataCache.consoleTypes.get(index);
                }
                break;
            case SELECT_TYPE_OPERATING_TABLE:
                UiUtils.setTextSafe(operatingTableView, item);
                if (dataCache.operationOrders != null && dataCache.operationOrders.size() > index) {
                    formState.operatingTable = dataCache.operationOrders.get(index);
                }
                break;
            case SELECT_TYPE_PLANNED_INTERNAL:
                UiUtils.setTextSafe(plannedInternalView, item);
                formState.plannedInternal = item;
                break;
            case SELECT_TYPE_SYPHILIS:
                UiUtils.setTextSafe(syphilisView, item);
                if (dataCache.infectionTypes != null && dataCache.infectionTypes.size() > index) {
                    formState.syphilis = dataCache.infectionTypes.get(index);
                }
                break;
            case SELECT_TYPE_SURGERY_CATEGORY:
                UiUtils.setTextSafe(surgeryCategoryView, item);
                if (dataCache.surgeryTypes != null && dataCache.surgeryTypes.size() > index) {
                    formState.surgeryCategory = dataCache.surgeryTypes.get(index);
                }
                break;
            case EDIT_TYPE_ANESTHESIA_METHOD:
                // Shows the name in the open edit dialog's slot right away, before it is also
                // stored in formState.
                updateEditListItem(item, pendingIndex);
                if (dataCache.anesthesiaTypes != null && dataCache.anesthesiaTypes.size() > index) {
                    formState.anesthesias[pendingIndex] = dataCache.anesthesiaTypes.get(index);
                }
                break;
        }
    }

    @Override
    public void onItemClick(int index, int type) {
        pendingIndex = index;
        switch (type) {
            case EDIT_TYPE_SURGERY_NAME:
                openSurgerySearch();
                break;
            case EDIT_TYPE_DIAGNOSE:
                openDiagnosisSearch();
                break;
            case EDIT_TYPE_ANESTHESIA_METHOD:
                loadAnesthesiaData();
                break;
        }
    }

    /**
     * The edit dialog was confirmed with its current texts. Only the display rows are refreshed;
     * formState already got each value when it was chosen.
     */
    @Override
    public void onCommit(String[] items, int loadType) {
        switch (loadType) {
            case EDIT_TYPE_SURGERY_NAME:
                updateSurgeryNameViews(items);
                break;
            case EDIT_TYPE_ANESTHESIA_METHOD:
                updateAnesthesiaViews(items);
                break;
            case EDIT_TYPE_DIAGNOSE:
                updatePreopDiagnosisViews(items);
        }
    }

    private SimpleEditListDialogFragment getSimpleEditFragment() {
        Fragment temp = getSupportFragmentManager().findFragmentByTag(SIMPLE_EDIT_LIST_DIALOG_FRAGMENT);
        return (SimpleEditListDialogFragment) (temp == null ? SimpleEditListDialogFragment.newInstance() : temp);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK && data == null) {
            return;
        }

        switch (requestCode) {
            case SEARCH_OPERATOR:
                Serializable temp1 = data.getSerializableExtra("searchResult");
                if (temp1 instanceof SurgeryBaseInfo) {
                    SurgeryBaseInfo information = (SurgeryBaseInfo) temp1;
                    formState.surgeryNames[pendingIndex] = information;
                    updateEditListItem(information.getName(), pendingIndex);
                } else {
                    LogUtils.logMessage("搜索返回结果类型出错");
                }
                break;
            case SEARCH_DIAGNOSE:
                Serializable temp2 = data.getSerializableExtra("searchResult");
                if (temp2 instanceof SurgicalDiagnosis) {
                    SurgicalDiagnosis diagnosis = (SurgicalDiagnosis) temp2;
                    formState.preopDiagnoses[pendingIndex] = diagnosis;
                    updateEditListItem(diagnosis.getIcdName(), pendingIndex);
                } else {
                    LogUtils.logMessage("搜索返回结果类型出错");
                }
                break;
        }
    }

    /**
     * Calls super.finish() directly, used by the success dialog to leave the screen.
     */
    private void onExitConfirm(DialogInterface dialogInterface, int i) {
        super.finish();
    }

    private void onOperatingTableClick(View v) {
        loadOperatingTables();
    }

    private void onOperatingRoomClick(View v) {
        showOperatingRoomDialog();
    }

    private void showOperatorSearchResult(int type, boolean ok, List<OperatorBaseInfo> result) {
        showOperatorList(type, ok, result);
    }

    private void onAuditorClick(View v) {
        loadAuditors();
    }

    private void onPreopDiagnosisClick(View v) {
        showPreopDiagnosisDialog();
    }

    private void onSurgeryNameClick(View v) {
        showSurgeryNameDialog();
    }

    private void onAnesthesiaClick(View v) {
        showAnesthesiaDialog();
    }

    /**
     * Confirmation for a weekend surgery date. Validation has already passed in commitApply, so
     * submitting follows directly.
     */
    private void onConfirmCommit(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitApply();
    }

    private void onOperatorClick(View v) {
        loadSurgeonOperators();
    }

    private void onAssistantClick(View v) {
        loadOperators(1);
    }

    private void onSurgeryCategoryClick(View v) {
        loadSurgeryTypes();
    }

    private void onAssistant2Click(View v) {
        loadOperators(2);
    }

    private void onIncisionClick(View v) {
        loadIncisionTypes();
    }

    private void onPlannedSurgeryClick(View v) {
        showPlannedSurgeryDialog();
    }

    private void onAssistant3Click(View v) {
        loadOperators(3);
    }

    /**
     * DialogUtil.dismissAll closes the progress dialog opened in submitApply. The success dialog
     * is built with setCancelable(false), and its only button finishes the activity.
     */
    @Override
    public void showSubmitSuccess() {
        DialogUtil.dismissAll();

        CustomDialog.Builder builder = new CustomDialog.Builder(ApplySurgeryActivity.this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交手术申请单成功");
        builder.setCancelable(false);
        builder.setPositiveButton("退出", (dialog, arg1) -> {
            onExitConfirm(dialog, arg1);
        });
        builder.create().show();
    }

    @Override
    public void showSubmitFailure() {
        DialogUtil.dismissAll();

        CustomDialog.Builder builder = new CustomDialog.Builder(ApplySurgeryActivity.this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交手术申请单失败");
        builder.setPositiveButton("返回", (dialog, id) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Steps run in a fixed order: copy the text inputs, validate, require a patient, then either
     * ask to confirm a Saturday or Sunday surgery date or submit directly. Choosing "保存" on the
     * weekend prompt reaches submitApply through onConfirmCommit.
     */
    private void commitApply() {
        formState.readInputs();
        if (!formState.validate()) {
            return;
        }

        // Without a patient, nothing is submitted and no message is shown.
        if (patient == null) {
            return;
        }

        Date surgeryDate = formState.surgeryDate;
        Calendar cal = Calendar.getInstance();
        cal.setTime(surgeryDate);

        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            CustomDialog.Builder builder = new CustomDialog.Builder(ApplySurgeryActivity.this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("您申请的手术时间为周末，确定是否申请？");
            builder.setPositiveButton("保存", (dialog, id) -> {
                onConfirmCommit(dialog, id);
            });
            builder.setNegativeButton("取消", (dialog, arg1) -> {
                dialog.dismiss();
            });
            builder.create().show();
            return;
        }

        submitApply();
    }

    /**
     * 提交手术单
     */
    private void submitApply() {
        MetOpsApply apply = new MetOpsApply();
        List<MetOpsArrange> arranges = new ArrayList<>();
        List<MetComDiagnose> diagnoses = new ArrayList<>();
        List<MetOpsOperationItem> operationItems = new ArrayList<>();

        apply.initPatientInfo(patient);
        // The main diagnosis is sent as the name followed by its sequence number in parentheses;
        // name "Fracture" with sequence "12" gives "Fracture(12)".
        apply.setDiagnose(formState.preopDiagnoses[0].getIcdName()
                + "(" + formState.preopDiagnoses[0].getSequenceNo() + ")");
        apply.setClinic_code(patient.getPatientSno());
        apply.setPatient_no(patient.getPatientNo());
        apply.setOps_kind(formState.surgeryCategory.getCode());
        apply.setOps_docd(formState.operator.getOperatorCode());
        apply.setDoc_dpcd(formState.operator.getDepartmentCode());
        apply.setExec_dept(formState.operatingRoom.getCode());
        apply.setApply_docd(UserSession.getUserCode());
        apply.setApply_dpcd(UserSession.getDeptCode());
        apply.setApply_date(new Date(System.currentTimeMillis()));
        // Audit fields are sent only when an auditor was chosen. validate has then already
        // required an opinion.
        if (formState.auditor != null) {
            apply.setAppr_docd(formState.auditor.getOperatorCode());
            apply.setAppr_date(formState.auditTime);
            apply.setAppr_note(formState.auditOpinion.getCode());
        }
        // The chosen table order's code is sent as blood_unit, or null when none was chosen.
        apply.setBlood_unit(formState.operatingTable != null ? formState.operatingTable.getCode() : null);
        apply.setExecstatus("3");
        apply.setHbsag(formState.hbsAg.getName());
        apply.setAnti_hiv(formState.antiHcv.getName());
        apply.setAnti_hiv1_2(formState.antiHiv.getName());
        apply.setTp(formState.syphilis.getName());
        apply.setDoc_phone(formState.contact);
        // Booleans are sent as the strings "1" and "0". The self-pay flag is read straight from
        // its checkbox at this moment.
        apply.setIsolation(formState.isolation ? "1" : "0");
        apply.setYnheavy(selfPayCheckBox.isChecked() ? "1" : "0");
        // The filled anesthesia slots are sent joined with "|". Codes "01", "02" and "03" give
        // "01|02|03", and a single code is sent alone.
        String anesthesia = formState.anesthesias[0].getCode();
        for (int i = 1; i < formState.anesthesias.length; i++) {
            if (formState.anesthesias[i] != null) {
                anesthesia += ("|" + formState.anesthesias[i].getCode());
            }
        }
        apply.setAnes_type(anesthesia);
        apply.setPre_date(formState.surgeryDate);
        apply.setOper_code(UserSession.getUserCode());
        apply.setOper_date(new Date(System.currentTimeMillis()));
        apply.setPrepay_cost(0D);
        apply.setDuration(0D);
        apply.setConsole_type(formState.consoleType.getCode());
        // Only the literal answer "是" sets the flag to "1". A "否" choice gives "0".
        apply.setDisplanagainflag("是".equals(formState.plannedInternal) ? "1" : "0");
        apply.setExecstatus("3");
        apply.setYnfinished("0");
        apply.setYnanesth("0");
        apply.setYnchange("0");
        // Most of the remaining fields are fixed defaults sent with every application, not form
        // values.
        apply.setLasttime("|");
        apply.setWash_nurse(0L);
        apply.setAcco_nurse(0L);
        apply.setPrep_nurse(0L);
        apply.setYngerm("0");
        apply.setBlood_num(0D);
        apply.setYnurgent("0");
        apply.setYnvalid("1");
        apply.setYnspecial("0");
        apply.setYnunite("0");
        apply.setIsneedacco("0");
        apply.setIsneedprep("0");
        apply.setAnes_way("1");
        if (formState.surgeryNames[0] != null) {
            // The level text of the first surgery name sets the degree digit, so "三级" gives "3".
            // Any other text leaves the degree unset.
            String degree = formState.surgeryNames[0].getSurgeryLevel();// 手术级别
            if ("一级".equals(degree)) {
                apply.setDegree("1");
            } else if ("二级".equals(degree)) {
                apply.setDegree("2");
            } else if ("三级".equals(degree)) {
                apply.setDegree("3");
            } else if ("四级".equals(degree)) {
                apply.setDegree("4");
            }
        }
        if (formState.bodyPosition != null) {
            // The body position is sent prefixed with "|", and with no choice just "|" is sent.
            apply.setPosition("|" + formState.bodyPosition.getName());
        } else {
            apply.setPosition("|");
        }
        if (formState.incisionType != null) {
            apply.setInci_type(formState.incisionType.getCode());
        }
        if (formState.specialInstructions != null) {
            apply.setApply_note(formState.specialInstructions);
        }

        // index counts only filled slots, and main_flag follows it. For example, names in slots 2
        // and 3 get item codes "S991" and "S992", and the slot-2 item is main.
        int index = 1;
        for (int i = 0; i < formState.surgeryNames.length; i++) {
            SurgeryBaseInfo item = formState.surgeryNames[i];
            if (item == null) {
                continue;
            }
            MetOpsOperationItem operationItem = new MetOpsOperationItem();
            // Main flag goes to the first filled slot, because index counts only filled slots.
            if (index == 1) {
                operationItem.setMain_flag("1");
            } else {
                operationItem.setMain_flag("0");
            }
            operationItem.setClinic_code(patient.getPatientNo());  // 门诊号
            operationItem.setDept_code(patient.getDeptNo());
            operationItem.setItem_code("S99" + index++);
            operationItem.setItem_name(item.getName());
            operationItem.setYnvalid(item.getValidFlag());
            operationItem.setOper_date(new Date(System.currentTimeMillis()));
            operationItem.setOper_code(UserSession.getUserCode());
            operationItem.setUnit_price(0D); // 单价
            operationItem.setFee_rate(1D);
            operationItem.setQty(1D);
            operationItem.setOper_code(UserSession.getUserCode());
            operationItem.setClinic_code(patient.getPatientSno());
            operationItem.setStock_unit("次");
            operationItem.setYngerm("0");
            operationItem.setYnurgent("0");
            operationItem.setYnchange("0");
            // Each operation item repeats the self-pay flag that was sent on the apply itself.
            operationItem.setYnheavy(selfPayCheckBox.isChecked() ? "1" : "0");
            operationItem.setYnspecial("0");

            operationItems.add(operationItem);
        }

        // Unlike the operation items, diagnoses use the slot index itself: slot 0 is always the
        // main one and happen_no is the slot number, so filled slots 0 and 2 give happen_no 0 and
        // 2.
        for (int i = 0; i < formState.preopDiagnoses.length; i++) {
            SurgicalDiagnosis item = formState.preopDiagnoses[i];
            if (item == null) {
                continue;
            }

            MetComDiagnose diagnose = new MetComDiagnose();
            if (i == 0) {
                diagnose.setMain_flag("1");
            } else {
                diagnose.setMain_flag("0");
            }
            diagnose.setCard_no(patient.getPatientNo());
            diagnose.setHappen_no((long) i);
            diagnose.setInpatient_no(patient.getPatientSno());
            diagnose.setIcd_code(item.getIcdCode());
            diagnose.setDiag_name(item.getIcdName());
            diagnose.setDiag_flag(item.getValidState());
            diagnose.setOper_code(UserSession.getUserCode());
            diagnose.setDiag_kind("7"); // 写死，指定为手术前诊断
            diagnose.setDoct_code(UserSession.getUserCode());
            diagnose.setDiag_doc_name(UserSession.getUserName());
            diagnose.setDept_code(UserSession.getDeptCode());
            diagnose.setDiag_date(new Date(System.currentTimeMillis()));
            diagnose.setInpatient_no(patient.getPatientSno());
            diagnose.setOper_date(new Date());
            diagnoses.add(diagnose);
        }

        // One arrangement row per person. Operator and Helper1 are always sent, and Helper2 and
        // Helper3 only when chosen.
        MetOpsArrange item = new MetOpsArrange();
        item.setFore_flag("0");
        item.setRole_code("Operator");
        String operatorCode = formState.operator.getOperatorCode();
        // 4位工号前补"00"
        if (operatorCode.length() == 4) {
            operatorCode = "00" + operatorCode;
        }
        item.setEmpl_code(operatorCode);
        item.setEmpl_name(formState.operator.getOperatorName());
        item.setOper_code(UserSession.getUserCode());
        item.setOper_date(new Date(System.currentTimeMillis()));
        arranges.add(item);

        item = new MetOpsArrange();
        item.setFore_flag("0");
        item.setRole_code("Helper1");
        String code2 = formState.assistant.getOperatorCode();
        if (code2.length() == 4) {
            code2 = "00" + code2;
        }
        item.setEmpl_code(code2);
        item.setEmpl_name(formState.assistant.getOperatorName());
        item.setOper_code(UserSession.getUserCode());
        item.setOper_date(new Date(System.currentTimeMillis()));
        arranges.add(item);

        // Counts Helper1 plus each extra helper, so choosing both assistant 2 and assistant 3
        // gives 3.
        long helpNum = 1L;
        if (formState.assistant2 != null) {
            helpNum += 1L;
            item = new MetOpsArrange();
            item.setFore_flag("0");
            item.setRole_code("Helper2");
            String code3 = formState.assistant2.getOperatorCode();
            if (code3.length() == 4) {
                code3 = "00" + code3;
            }
            item.setEmpl_code(code3);
            item.setEmpl_name(formState.assistant2.getOperatorName());
            item.setOper_code(UserSession.getUserCode());
            item.setOper_date(new Date(System.currentTimeMillis()));
            arranges.add(item);
        }

        if (formState.assistant3 != null) {
            helpNum += 1L;
            item = new MetOpsArrange();
            item.setFore_flag("0");
            item.setRole_code("Helper3");
            String code3 = formState.assistant3.getOperatorCode();
            if (code3.length() == 4) {
                code3 = "00" + code3;
            }
            item.setEmpl_code(code3);
            item.setEmpl_name(formState.assistant3.getOperatorName());
            item.setOper_code(UserSession.getUserCode());
            item.setOper_date(new Date(System.currentTimeMillis()));
            arranges.add(item);
        }

        apply.setHelper_num(helpNum);
        // The order bundles the apply record with the operation items, diagnoses and arrangements
        // built above.
        SurgicalApplicationOrder order = new SurgicalApplicationOrder(apply, operationItems,
                diagnoses, arranges);

        // The progress dialog is closed by DialogUtil.dismissAll in showSubmitSuccess or
        // showSubmitFailure.
        presenter.submitOrder(order);
        DialogUtil.showProgressWithText(this, "提交手术单中...");
    }

    /**
     * Prefills the three slots with the stored ICD names, null where a slot is empty. A slot tap
     * routes through onItemClick to the diagnosis search activity.
     */
    private void showPreopDiagnosisDialog() {
        ArrayList<String> tags = new ArrayList<>(3);
        tags.add("术前诊断1");
        tags.add("术前诊断2");
        tags.add("术前诊断3");
        String[] items = new String[3];
        for (int i = 0; i < formState.preopDiagnoses.length; i++) {
            SurgicalDiagnosis diagnosis = formState.preopDiagnoses[i];
            if (diagnosis == null) {
                continue;
            }

            items[i] = diagnosis.getIcdName();
        }

        SimpleEditListDialogFragment fragment = getSimpleEditFragment();
        fragment.setup(tags, items, "术前诊断", false, EDIT_TYPE_DIAGNOSE);
        fragment.show(getSupportFragmentManager(), SIMPLE_EDIT_LIST_DIALOG_FRAGMENT);
    }

    /**
     * Prefills the slots with the stored surgery names. A slot tap opens the surgery search, whose
     * result fills the tapped slot.
     */
    private void showSurgeryNameDialog() {
        ArrayList<String> tags = new ArrayList<>(3);
        tags.add("手术名称1");
        tags.add("手术名称2");
        tags.add("手术名称3");
        String[] items = new String[3];
        for (int i = 0; i < formState.surgeryNames.length; i++) {
            SurgeryBaseInfo diagnosis = formState.surgeryNames[i];
            if (diagnosis == null) {
                continue;
            }

            items[i] = diagnosis.getName();
        }

        SimpleEditListDialogFragment fragment = getSimpleEditFragment();
        fragment.setup(tags, items, "手术名称", false, EDIT_TYPE_SURGERY_NAME);
        fragment.show(getSupportFragmentManager(), SIMPLE_EDIT_LIST_DIALOG_FRAGMENT);
    }

    /**
     * A single date picker is created on first use and then reused for both date fields.
     */
    private class DatePickerHelper {
        DatePickerDialog datePicker;

        void dismissPicker() {
            if (datePicker != null && datePicker.isShowing()) {
                datePicker.dismiss();
            }
        }

        /**
         * On first use the dialog is built with month, day, hour and minute columns, limited to
         * the current year and starting at now. On every call the title and listener are replaced,
         * so the pick goes to the latest caller. defaultDate, when not null, overrides the start
         * time.
         */
        void showPicker(String title, Date defaultDate, TimePickerView.OnTimeSelectListener dateChangedListener) {
            if (datePicker == null) {
                datePicker = new DatePickerDialog(ApplySurgeryActivity.this,
                        TimePickerView.Type.MONTH_DAY_HOUR_MIN);
                Calendar cal = Calendar.getInstance();
                datePicker.setRange(cal.get(Calendar.YEAR), cal.get(Calendar.YEAR));
                datePicker.setTime(new Date());
                datePicker.setCyclic(false);
                datePicker.setCancelable(true);
                datePicker.setTitle(title);
                datePicker.setTextSize(14);
            }

            datePicker.setTitle(title);
            if (defaultDate != null) {
                datePicker.setTime(defaultDate);
            }
            datePicker.setOnTimeSelectListener(dateChangedListener);

            // Calls show only when the dialog is not already showing, so a second tap does not
            // show it again.
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        }
    }
}
