/*
 * Lets the logged-in user book and cancel examination appointments for the patient held in
 * HospitalCache. On creation it shows the patient and requests the diagnosis. It also asks the
 * presenter for the check items, keeps only class code "UC", and refills the form from the first
 * item that already has an order record. Booking is a chain of callbacks: tapping an item loads
 * its NonDrugInfo, and saving validates the form and fetches shifts for the next three months. A
 * picked shift then becomes a FinOprOrderRecord, and the executing department is checked before
 * the presenter submits it. Arrival, allergy and asthma choices come from dictionaries that are
 * fetched on demand, cached, and shown in one shared list dialog whose flag routes the pick in
 * onSelected; a cancel marks the record at once and is undone if the presenter reports failure.
 */
package com.elviro.annetconsultation.activity.applycheck;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.simplesearch.SimpleSearchActivity;
import com.elviro.annetconsultation.adapter.InspectionItemsAdapter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.ApplyCheckOrder;
import com.elviro.annetconsultation.bean.commit.CheckItem;
import com.elviro.annetconsultation.bean.commit.FinOprOrderRecord;
import com.elviro.annetconsultation.bean.commit.MetOprApplyFromLog;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.datatimepicker.ShiftPickerDialog;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApplyCheckActivity extends MVPBaseActivity<ApplyCheckView, ApplyCheckPresenter> implements ApplyCheckView {

    private TextView nameText;
    private TextView bedText;
    private TextView ageText;
    private TextView contentNameText;
    // 性别图标
    private ImageView genderImage;
    private TextView contentAgeText;
    private TextView contentDeptText;
    private TextView outpatientText;
    private TextView phoneText;
    private TextView arrivalText;
    private TextView allergyText;
    private TextView asthmaText;
    private TextView diagnoseText;
    private EditText checkAimEdit;

    /**
     * Shown only when the loaded NonDrugInfo has execute code "6071"; the same code makes validate
     * demand checkPurpose and makes bookCheck send checkPurpose and checkResult.
     */
    private LinearLayout checkAim02Layout;
    private TextView checkAim02Text;
    private EditText signEdit;
    /**
     * Read as text by validate, but its value reaches the order only for execute code "6071".
     */
    private TextView checkResultText;

    private RecyclerView itemsRecycler;
    /**
     * Wraps the same checkItems list, so the list is changed in place and the adapter is then
     * notified; its selection index drives saving and the row update in onAddSuccess.
     */
    private InspectionItemsAdapter adapter;
    /** 检查项目 */
    private final List<CheckItem> checkItems = new ArrayList<>();
    /**
     * Set by handleDrugLoaded for the item tapped last and cleared before each load, so bookItem
     * refuses to go on until a load has succeeded; validate and bookCheck read its execute code.
     */
    private NonDrugInfo checkInfo;
    /**
     * Created on the first non-empty shift list and reused afterwards; onAddSuccess dismisses it,
     * which holds because a submission only starts from a shift picked in it.
     */
    private ShiftPickerDialog shiftDialog;
    // 步行方式
    private List<CodeName> arrivalOptions;
    // 过敏史（哮喘病史共用同一字典）
    private List<CodeName> allergyOptions;

    /** 当前选择的项目 */
    private CheckItem selectedItem;
    /** 当前选中的患者 */
    private PatientBean patient;
    /** 表单 */
    private final ApplyCheckForm form = new ApplyCheckForm();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews, whose findViewById calls look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_check);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent ends handling for every request code; resultCode is not checked.
        if (data == null) {
            return;
        }
        // Only the checking-aim search is handled: the picked CodeName fills the second purpose
        // row and becomes form.checkPurpose, which validate requires for execute code "6071".
        if (requestCode == SimpleSearchActivity.TYPE_CHECKING_AIM) {
            Serializable obj = data.getSerializableExtra("searchResult");
            if (obj instanceof CodeName) {
                CodeName result = (CodeName) obj;
                UiUtils.setTextSafe(checkAim02Text, result.getName());
                form.checkPurpose = result;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindPatientInfo() {
        // The patient is stored even when null; initViews and setupRecycler then skip the
        // diagnosis and check-item requests, and the patient views keep their layout defaults.
        PatientBean patientBean = HospitalCache.getCurrentPatient();
        this.patient = patientBean;
        if (patientBean == null) {
            return;
        }

        String name = patientBean.getPatientName();
        String pid = patientBean.getPatientNo();
        // The bed label shows the patient number, the same value the outpatient label shows below.
        String bed0 = pid;
        String age0 = patientBean.getAge();
        String dept = patientBean.getDeptName();
        String gender = patientBean.getGender();
        if (TextUtils.isEmpty(name)) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(name);
        }
        if (TextUtils.isEmpty(bed0)) {
            bedText.setVisibility(View.GONE);
        } else {
            bedText.setVisibility(View.VISIBLE);
            bedText.setText(bed0);
        }
        if (TextUtils.isEmpty(age0)) {
            ageText.setVisibility(View.GONE);
        } else {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age0);
        }
        if (!TextUtils.isEmpty(name)) {
            contentNameText.setText(name);
        } else {
            contentNameText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gender)) {
            // Gender "1" picks the male card and "2" the female card; any other non-empty code
            // leaves the image as laid out.
            if (gender.equals("1")) {
                genderImage.setImageResource(R.drawable.annet_card_male);
            } else if (gender.equals("2")) {
                genderImage.setImageResource(R.drawable.annet_card_female);
            }
        } else {
            genderImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(age0)) {
            // For an age of "35" the card shows "35岁".
            contentAgeText.setText(age0 + "岁");
        } else {
            contentAgeText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dept)) {
            contentDeptText.setText(dept);
        } else {
            contentDeptText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pid)) {
            outpatientText.setText(pid);
        } else {
            outpatientText.setVisibility(View.GONE);
        }
    }

    private StringSimpleListDialogFragment getDialogFragment() {
        // Finds an existing instance by the tag that all three show methods use, so one dialog
        // fragment serves the arrival, allergy and asthma picks.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("StringSimpleListDialogFragment");
        return (StringSimpleListDialogFragment) (fragment == null ? StringSimpleListDialogFragment.newInstance() : fragment);
    }

    private void loadArrivalOptions() {
        // A non-empty cached list skips the request; an empty parse result means the dictionary is
        // fetched again on the next tap.
        if (this.arrivalOptions != null && this.arrivalOptions.size() > 0) {
            showArrivalDialog();
            return;
        }
        DialogUtil.showWaitingDialog(this);
        // The waiting dialog is closed in both outcomes, before the list is shown or the failure
        // toast appears.
        DataRequest.getDictionary("ArrivalPattern", (success, data) -> {
            DialogUtil.dismissAll();
            if (success) {
                this.arrivalOptions = JsonParser.parseCodeNames(data);
                showArrivalDialog();
            } else {
                ToastUtils.show("获取数据失败");
            }
        });
    }

    private void showArrivalDialog() {
        // Returns without a message when the cache is empty, for example after a successful
        // request that parsed to no entries.
        if (this.arrivalOptions == null || this.arrivalOptions.size() <= 0) {
            return;
        }
        int size = this.arrivalOptions.size();
        ArrayList<String> list = new ArrayList<>(size);
        for (CodeName codeName : this.arrivalOptions) {
            list.add(codeName.getName());
        }
        StringSimpleListDialogFragment fragment = this.getDialogFragment();
        // The last argument 1 is the flag that onSelected switches on, so a pick here fills the
        // arrival field and form.arrivalPattern.
        fragment.setData(
                "步行方式", list, 1, 1);
        fragment.show(this.getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    private void loadAllergyOptions() {
        // Shares allergyOptions with the asthma picker because both load the "HistoryAllergy"
        // dictionary; whichever loads first fills the cache for the other.
        if (this.allergyOptions != null && this.allergyOptions.size() > 0) {
            showAllergyDialog();
            return;
        }
        DialogUtil.showWaitingDialog(this);
        DataRequest.getDictionary("HistoryAllergy", (success, data) -> {
            DialogUtil.dismissAll();
            if (success) {
                this.allergyOptions = JsonParser.parseCodeNames(data);
                showAllergyDialog();
            } else {
                ToastUtils.show("获取数据失败");
            }
        });
    }

    private void showAllergyDialog() {
        if (this.allergyOptions == null || this.allergyOptions.size() <= 0) {
            return;
        }
        int size = this.allergyOptions.size();
        ArrayList<String> list = new ArrayList<>(size);
        for (CodeName codeName : this.allergyOptions) {
            list.add(codeName.getName());
        }
        StringSimpleListDialogFragment fragment = this.getDialogFragment();
        // Flag 2 routes the pick to allergyText and form.allergyHistory in onSelected.
        fragment.setData("过敏病史", list,
                1,
                2);
        fragment.show(this.getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    private void loadCoughOptions() {
        // Reads and fills the same allergyOptions cache as loadAllergyOptions, so the asthma
        // history offers the allergy dictionary's entries.
        if (this.allergyOptions != null && this.allergyOptions.size() > 0) {
            showCoughDialog();
            return;
        }
        DialogUtil.showWaitingDialog(this);
        DataRequest.getDictionary("HistoryAllergy", (success, data) -> {
            DialogUtil.dismissAll();
            if (success) {
                this.allergyOptions = JsonParser.parseCodeNames(data);
                showCoughDialog();
            } else {
                ToastUtils.show("获取数据失败");
            }
        });
    }

    private void showCoughDialog() {
        if (this.allergyOptions == null || this.allergyOptions.size() <= 0) {
            return;
        }
        int size = this.allergyOptions.size();
        ArrayList<String> list = new ArrayList<>(size);
        for (CodeName codeName : this.allergyOptions) {
            list.add(codeName.getName());
        }
        StringSimpleListDialogFragment fragment = this.getDialogFragment();
        // Flag 3 routes the pick to asthmaText and form.coughHistory.
        fragment.setData("哮喘病史", list,
                1,
                3);
        fragment.show(this.getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    @Override
    public void onSelected(int position, String text, int flag) {
        // position indexes the cached list in the same order the show methods built the name list,
        // so the stored CodeName matches the shown text; an unknown flag does nothing.
        switch (flag) {
            case 1:
                UiUtils.setTextSafe(arrivalText, text);
                // Only the upper bound is checked, and the label is updated even when no CodeName
                // is stored.
                if (this.arrivalOptions != null && this.arrivalOptions.size() > position) {
                    this.form.arrivalPattern = this.arrivalOptions.get(position);
                }
                break;
            case 2:
                UiUtils.setTextSafe(allergyText, text);
                if (this.allergyOptions != null && this.allergyOptions.size() > position) {
                    this.form.allergyHistory = this.allergyOptions.get(position);
                }
                break;
            case 3:
                UiUtils.setTextSafe(asthmaText, text);
                if (this.allergyOptions != null && this.allergyOptions.size() > position) {
                    this.form.coughHistory = this.allergyOptions.get(position);
                }
                break;
        }
    }

    @Override
    public void showCheckItems(List<CheckItem> arrays) {
        // Closes the waiting dialog that setupRecycler opened before asking the presenter.
        DialogUtil.dismissAll();
        this.checkItems.clear();
        // An empty result clears the table and offers to leave the page (退出) or stay (返回).
        if (arrays == null || arrays.size() == 0) {
            // Notified after the clear so that rows from an earlier load disappear.
            adapter.notifyDataSetChanged();
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("检查项目为空");
            builder.setPositiveButton("退出", (d, w) -> this.exitActivity(d, w));
            builder.setNegativeButton("返回", (d, w) -> d.dismiss());
            builder.create().show();
        } else {
            // 只保留 UC 类的检查项目
            for (CheckItem item : arrays) {
                // Items whose recipe detail has any other class code are dropped, so the table can
                // end up empty here without the empty-result dialog.
                if ("UC".equals(item.getMetOrdRecipeDetail().getClass_code())) {
                    this.checkItems.add(item);
                }
            }
            adapter.notifyDataSetChanged();

            // 取第一条已有预约记录的项目，回填表单数据
            FinOprOrderRecord firstRecord = null;
            // Stops at the first item with an order record; if no item has one, firstRecord ends
            // as null and the form keeps its defaults.
            for (CheckItem item : this.checkItems) {
                firstRecord = item.getFinOprOrderRecord();
                if (firstRecord != null) {
                    break;
                }
            }

            if (firstRecord != null) {
                String telephone = firstRecord.getTelephone();
                phoneText.setText(telephone == null ? "" : telephone);

                // Replaces only the name of the form's current arrival CodeName and leaves its
                // code as it was; bookCheck sends just the name.
                form.arrivalPattern.setName(firstRecord.getArrival_pattern());
                arrivalText.setText(firstRecord.getArrival_pattern());

                String cough = firstRecord.getHistorycough();
                // asthmaText shows the raw code until the request below maps it to a name, while
                // the form keeps only the code, which is the part bookCheck sends.
                this.form.coughHistory.setCode(cough);
                asthmaText.setText(cough);
                // Also refreshes allergyOptions, so a later allergy or asthma tap reuses this
                // list; when no entry matches the code, the raw text stays.
                DataRequest.getDictionary("HistoryAllergy", (success, result) -> {
                    DialogUtil.dismissAll();
                    if (success) {
                        this.allergyOptions = JsonParser.parseCodeNames(result);
                        for (CodeName option : allergyOptions) {
                            if (cough != null && cough.equals(option.getCode())) {
                                asthmaText.setText(option.getName());
                                break;
                            }
                        }
                    }
                });

                // Allergy history keeps both code and name, matching the two fields bookCheck
                // writes from it.
                this.form.allergyHistory.setCode(firstRecord.getHistoryallergy());
                this.form.allergyHistory.setName(firstRecord.getHistoryallergysel());
                allergyText.setText(firstRecord.getHistoryallergysel());

                this.form.itemPurpose = firstRecord.getItem_purpose();
                checkAimEdit.setText(firstRecord.getItem_purpose());

                this.form.medicalHistory = firstRecord.getMedical_history();
                signEdit.setText(firstRecord.getMedical_history());
            }
        }
    }

    private void exitActivity(DialogInterface dialog, int which) {
        super.finish();
    }

    @Override
    public void onAddSuccess(ApplyCheckOrder order) {
        // shiftDialog is set here because a submission only starts from a shift picked in it.
        this.shiftDialog.dismiss();
        DialogUtil.dismissAll();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交检查单成功");
        builder.setPositiveButton("返回", (d, w) -> d.dismiss());
        builder.create().show();
        // The returned record and log are stored on the row still selected in the adapter, so
        // onItemBookClick and bookItem now treat it as booked and cancelBooking can send the pair
        // back.
        CheckItem item = this.checkItems.get(adapter.getSelectIndex());
        item.setFinOprOrderRecord(order.getFinOprOrderRecord());
        item.setMetOprApplyFromLog(order.getMetOprApplyFromLog());
        adapter.notifyItemChanged(adapter.getSelectIndex());
    }

    @Override
    public void onAddFailed(String reason) {
        DialogUtil.dismissAll();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        // A blank reason falls back to the default message.
        builder.setMessage(CommonUtil.isBlank(reason) ? "提交检查单单失败" : reason);
        builder.setPositiveButton("返回", (d, w) -> d.dismiss());
        builder.create().show();
    }

    @Override
    public void onCancelSuccess() {
        // The record was already marked cancelled in cancelBooking, so only a notice is needed
        // here.
        DialogUtil.dismissAll();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("取消预约成功");
        builder.setPositiveButton("返回", (d, w) -> d.dismiss());
        builder.create().show();
    }

    @Override
    public void onCancelFailed(FinOprOrderRecord record, String reason) {
        // Reverts the change cancelBooking made in advance: the flag becomes null and is_valite
        // "1", while the cancel date set there remains. The whole list is refreshed because no row
        // position comes back.
        setCancelState(record, false);
        adapter.notifyDataSetChanged();
        DialogUtil.dismissAll();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("取消预约失败 " + (reason == null ? "" : reason));
        builder.setPositiveButton("返回", (d, w) -> d.dismiss());
        builder.create().show();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        /* 患者信息 */
        nameText = (TextView) findViewById(R.id.tv_name);
        bedText = (TextView) findViewById(R.id.tv_bed);
        ageText = (TextView) findViewById(R.id.tv_age);
        contentNameText = (TextView) findViewById(R.id.tv_content_name);
        genderImage = (ImageView) findViewById(R.id.iv_content_gender);
        contentAgeText = (TextView) findViewById(R.id.tv_content_age);
        contentDeptText = (TextView) findViewById(R.id.tv_content_dep);
        outpatientText = (TextView) findViewById(R.id.tv_outpatient_number);
        // Must run before the diagnosis request and setupRecycler, because both read the
        // this.patient that it sets.
        bindPatientInfo();
        /* 表单 */
        // 手机号
        phoneText = (TextView) findViewById(R.id.ev_phone);
        // 步行方式
        arrivalText = (TextView) findViewById(R.id.tv_way);
        // 过敏史
        allergyText = (TextView) findViewById(R.id.tv_history_of_allergy);
        // 咳喘史
        asthmaText = (TextView) findViewById(R.id.tv_history_of_asthma);
        // 诊断
        diagnoseText = (TextView) findViewById(R.id.tv_diagnose);

        checkAimEdit = (EditText) findViewById(R.id.et_checking_aim);
        signEdit = (EditText) findViewById(R.id.et_sign);

        checkAim02Text = (TextView) findViewById(R.id.tv_checking_aim_02);
        checkResultText = (TextView) findViewById(R.id.et_check_the_result);

        findViewById(R.id.ll_way).setOnClickListener(this::onWayClick);
        findViewById(R.id.ll_history_of_allergy).setOnClickListener(this::onAllergyClick);
        findViewById(R.id.ll_history_of_asthma).setOnClickListener(this::onAsthmaClick);

        // Without a patient the diagnosis stays null, so validate always stops at 诊断不能为空.
        PatientBean patient = this.patient;
        if (patient != null) {
            DataRequest.getDiagnosis(patient.getPatientSno(), (success, data) -> handleDiagnosisLoaded(success, data));
        }

        // Looked up before setupRecycler, because handleDrugLoaded toggles it after an item tap.
        checkAim02Layout = (LinearLayout) findViewById(R.id.ll_checking_aim_02_root);
        findViewById(R.id.ll_checking_aim_02).setOnClickListener(this::onCheckAim02Click);
        /* 检查项目 */
        itemsRecycler = (RecyclerView) findViewById(R.id.rv_inspection_items);
        // Runs after every form view has been found, because showCheckItems may fill them once the
        // presenter answers.
        setupRecycler();
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);
    }

    private void onCheckAim02Click(View view) {
        openSearch();
    }
    /**
     * Uses the adapter's selection index; bookItem treats a negative index as nothing selected.
     */
    private void onSaveClick(View view) {bookItem(adapter.getSelectIndex());
    }
    private void onAsthmaClick(View view) {
        loadCoughOptions();
    }
    private void onAllergyClick(View view) {
        loadAllergyOptions();
    }
    private void onWayClick(View view) {
        loadArrivalOptions();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The waiting dialog shown here is closed by showCheckItems. The check items are loaded only
     * when bindPatientInfo set a patient.
     */
    private void setupRecycler() {
        this.itemsRecycler.setNestedScrollingEnabled(false);
        this.adapter = new InspectionItemsAdapter(this.checkItems);
        this.itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.itemsRecycler.setAdapter(adapter);
        // An item tap loads that item's NonDrugInfo for booking, and the item's menu click starts
        // a cancellation.
        this.adapter.setOnItemClickListener(position -> onItemBookClick(position));
        this.adapter.setOnItemMenuClickListener(position -> cancelBooking(position));

        if (this.patient != null) {
            DialogUtil.showWaitingDialog(this);
            this.presenter.loadCheckItems(this.patient.getPatientSno());
        }
    }

    private void openSearch() {
        SimpleSearchActivity.start(this, SimpleSearchActivity.TYPE_CHECKING_AIM);
    }

    private void onItemBookClick(int position) {
        // Already-booked items are rejected here as well as in bookItem.
        CheckItem item = this.checkItems.get(position);
        RecipeDetail detail = item.getMetOrdRecipeDetail();
        if (item.getFinOprOrderRecord() != null) {
            ToastUtils.show("此检查已经预约");
        } else {
            DialogUtil.showWaitingDialog(ApplyCheckActivity.this);
            // Cleared before the request so that a failed load cannot leave the previous item's
            // info for bookItem to use.
            this.checkInfo = null;
            // The class and item codes from the recipe detail select the NonDrugInfo, and
            // handleDrugLoaded runs on the response.
            DataRequest.getNonDrugInfo(detail.getClass_code(), detail.getItem_code(), (success, data) -> {
                this.handleDrugLoaded(success, data);
            });
        }
    }

    private void handleDrugLoaded(boolean success, String data) {
        if (success) {
            List<NonDrugInfo> list = JsonParser.parseNonDrugInfos(data);
            if (list != null && list.size() > 0) {
                // Only the first entry of the result is used.
                this.checkInfo = list.get(0);
                if ("6071".equals(this.checkInfo.getExecuteCode())) {
                    this.checkAim02Layout.setVisibility(View.VISIBLE);
                } else {
                    this.checkAim02Layout.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.show("加载药品失败");
            }
        } else {
            ToastUtils.show("加载药品失败");
        }
        // Runs on every path, closing the waiting dialog opened in onItemBookClick.
        DialogUtil.dismissAll();
    }

    private void cancelBooking(int position) {
        CheckItem item = this.checkItems.get(position);
        FinOprOrderRecord record = item.getFinOprOrderRecord();
        if (record == null) {
            ToastUtils.show("此检查项不能取消预约");
        } else {
            // "0" is the flag setCancelState writes on cancel, so a record that carries it is not
            // sent again.
            if ("0".equals(record.getCancle_flag())) {
                ToastUtils.show("此检查项已取消");
            } else {
                // The record is marked cancelled before the request and its row is refreshed at
                // once; onCancelFailed undoes this if the presenter reports failure.
                setCancelState(record, true);
                MetOprApplyFromLog log = item.getMetOprApplyFromLog();
                // Closes any open dialog; cancelling opens no waiting dialog of its own.
                DialogUtil.dismissAll();
                this.presenter.cancelAppointment(new ApplyCheckOrder(record, log));
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Used both for the cancel applied in advance and for undoing it; a new order from bookCheck
     * starts with cancle_flag "1" and is_valite "1".
     */
    void setCancelState(FinOprOrderRecord record, boolean isCancel) {
        if (record == null) {
            return;
        }
        if (isCancel) {
            record.setCancel_date(new Date());
            record.setCancle_flag("0");
            record.setIs_valite("0");
        } else {
            record.setCancle_flag(null);
            record.setIs_valite("1");
        }
    }

    private void bookItem(int position) {
        // The checks run in order: selection, loaded item info, a non-empty list, not yet booked,
        // then the form; each failure shows a toast and stops.
        if (position < 0) {
            ToastUtils.show("请选择检查");
            return;
        }

        if (this.checkInfo == null) {
            ToastUtils.show("检查信息为空");
            return;
        }

        if (this.checkItems == null || this.checkItems.size() == 0) {
            return;
        }

        // 选择要预约的项目
        this.selectedItem = this.checkItems.get(position);
        // 如果已经预约，不能重复预约
        if (this.selectedItem.getFinOprOrderRecord() != null) {
            ToastUtils.show("此检查项已经预约，不能重复预约");
            return;
        }

        // 表单验证
        if (!this.form.validate()) {
            return;
        }

        // Asks for shifts from today to three months ahead; Calendar.add clamps the day, so three
        // months after a day 31 lands on the last day of a 30-day month.
        String start = CommonUtil.getTodayString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, 3);
        String end = CommonUtil.formatDateTimeGmt8(calendar.getTime());
        // 请求三个月内的医技预约排班
        DialogUtil.showWaitingDialog(this);
        // The fee code and appointment code of checkInfo select the schedule, and
        // handleBookingDates runs on the response.
        DataRequest.getScheduledShifts(checkInfo.getFeeCode(), checkInfo.getAppointmentCode(), start, end,
                (success, data) -> this.handleBookingDates(success, data));
    }

    private void handleBookingDates(boolean success, String data) {
        if (success) {
            // showShiftCalendar runs before the waiting dialog is dismissed; a null or empty parse
            // shows the empty-list dialog instead of the picker.
            List<ScheduledShift> shifts = JsonParser.parseScheduledShifts(data);
            showShiftCalendar(shifts);
        } else {
            ToastUtils.show("获取预约日期失败");
        }
        DialogUtil.dismissAll();
    }

    private void showShiftCalendar(List<ScheduledShift> shifts) {
        if (shifts == null || shifts.size() == 0) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("医技预约列表为空");
            builder.setPositiveButton("返回", (d, w) -> d.dismiss());
            builder.create().show();
            return;
        }
        // Groups shifts by their date string and keeps response order within each day; for shifts
        // on days A, A and B the map has two keys, and A's list holds two shifts. Null entries are
        // skipped.
        Map<String, List<ScheduledShift>> map = new HashMap<>();
        for (ScheduledShift shift : shifts) {
            if (shift == null) {
                continue;
            }
            if (map.containsKey(shift.getDate())) {
                map.get(shift.getDate()).add(shift);
            } else {
                List<ScheduledShift> list = new ArrayList<>();
                list.add(shift);
                map.put(shift.getDate(), list);
            }
        }
        // The dialog and its listener are created once; later calls only replace its shift map.
        if (this.shiftDialog == null) {
            this.shiftDialog = new ShiftPickerDialog(this);
            this.shiftDialog.setOnShiftSelectedListener(shift -> onShiftSelected(shift));
        }
        this.shiftDialog.setShifts(map);
        this.shiftDialog.showPicker();
    }

    private void onShiftSelected(ScheduledShift shift) {
        // The form is validated again because it may have changed while the picker was open, and
        // validate rereads the views.
        if (!form.validate()) {
            return;
        }
        bookCheck(shift);
    }

    private void bookCheck(ScheduledShift shift) {
        if (shift == null) {
            return;
        }
        // 新增预约记录
        FinOprOrderRecord order = new FinOprOrderRecord();
        order.setApply_date(new Date((System.currentTimeMillis())));
        order.setTimeno(shift.getTimeNo());
        order.setMt_code(shift.getItemCode());
        order.setMt_name(shift.getItemName());
        order.setType_code(shift.getTypeCode());
        order.setType_name(shift.getTypeName());
        order.setArrange_id(shift.getId());
        order.setExec_doctcode(shift.getDoctorCode());
        order.setExec_doctname(shift.getDoctorName());
        // Both times are parsed before either is set, so a bad begin or end time leaves both
        // unset. A bad date after that leaves begin and end set but no arrange date. Parse errors
        // are ignored and the order is still submitted.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date1 = format.parse(shift.getBeginTime());
            Date date2 = format.parse(shift.getEndTime());
            order.setBegin_time(date1);
            order.setEnd_time(date2);
            String date = shift.getDate();
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            order.setArrange_date(format.parse(date));
        } catch (ParseException exception) {
        }
        // A null treat type falls back to "1".
        order.setOrder_type(this.patient.getTreatType() != null ? this.patient.getTreatType() : "1");
        order.setDoct_code(UserSession.getUserCode());
        order.setOper_code(UserSession.getUserCode());
        order.setDept_code(UserSession.getDeptCode());
        order.setDept_name(UserSession.getDeptName());
        order.setOper_date(new Date());
        order.setIs_valite("1");
        order.setCancle_flag("1");

        // selectedItem was set by bookItem to the row being booked.
        RecipeDetail detail = this.selectedItem.getMetOrdRecipeDetail();
        order.setExec_deptcode(detail.getExec_dpcd());
        order.setExec_deptname(detail.getExec_dpnm());
        order.setItem_code(detail.getItem_code());
        order.setItem_name(detail.getItem_name());
        order.setItem_cost(detail.getOwn_cost());
        order.setCard_no(this.patient.getPatientNo());
        order.setClinic_code(this.patient.getPatientSno());
        order.setName(this.patient.getPatientName());
        // The age gets the "岁" suffix, and gender "1" becomes 男 while every other value, null
        // included, becomes 女.
        order.setAge(this.patient.getAge() + "岁");
        order.setSex("1".equals(this.patient.getGender()) ? "男" : "女");
        order.setBed_no(this.patient.getBedNo());
        order.setDoct_code(this.patient.getDoctorCode());
        order.setDoct_name(UserSession.getUserName());
        order.setApply_date(new Date((System.currentTimeMillis())));
        order.setDiagnosis(this.form.diagnosis);
        order.setTelephone(this.form.telephone);
        // Arrival sends only its name and cough history only its code, while allergy history sends
        // both its code and its name.
        order.setArrival_pattern(this.form.arrivalPattern.getName());
        order.setHistorycough(this.form.coughHistory.getCode());
        order.setHistoryallergy(this.form.allergyHistory.getCode());
        order.setHistoryallergysel(this.form.allergyHistory.getName());
        order.setItem_purpose(this.form.itemPurpose);
        order.setMedical_history(this.form.medicalHistory);
        // The check result and the picked purpose name are sent only for execute code "6071",
        // matching the extra check in validate.
        if ("6071".equals(this.checkInfo.getExecuteCode())) {
            order.setCheckresult(this.form.checkResult);
            if (this.form.checkPurpose != null) {
                order.setCheckpurpose(this.form.checkPurpose.getName());
            }
        }
        order.setSequence_no(this.selectedItem.getMetOrdRecipeDetail().getSequence_no());

        // The log records the operator and time beside the order, and the pair travels as one
        // ApplyCheckOrder.
        MetOprApplyFromLog log = new MetOprApplyFromLog();
        log.setOper_code(UserSession.getUserCode());
        log.setOper_date(new Date());
        ApplyCheckOrder booking = new ApplyCheckOrder(order, log);
        DialogUtil.showWaitingDialog(this);
        // Before submitting, the order's executing department must appear among the department
        // codes listed for the shift's item code; checkExecDept decides.
        DataRequest.getExecDeptCodes(order.getMt_code(), (success, data) -> {
            this.checkExecDept(order, booking, success, data);
        });
    }

    private void checkExecDept(FinOprOrderRecord newOrder, ApplyCheckOrder booking, boolean success, String data) {
        if (success) {
            // The comma-separated codes are compared exactly, without trimming: for "A01,B02" an
            // order with department "B02" passes, but "A01, B02" would yield " B02", which does
            // not match.
            String execDepts = JsonParser.parseExecDeptCodes(data);
            // A blank list, like a failed request, only closes the waiting dialog; nothing is
            // submitted and no message is shown.
            if (CommonUtil.isBlank(execDepts)) {
                DialogUtil.dismissAll();
            } else {
                String[] arr = execDepts.split(",");
                boolean ok = false;
                for (String dept : arr) {
                    if (dept.equals(newOrder.getExec_deptcode())) {
                        ok = true;
                        break;
                    }
                }
                if (ok) {
                    // The waiting dialog stays open until onAddSuccess or onAddFailed closes it.
                    this.presenter.addAppointment(booking);
                } else {
                    DialogUtil.dismissAll();
                    CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                    dialog.setTitle("提示");
                    dialog.setContentLayout(R.layout.view_base_dialog);
                    dialog.setMessage("此检查项执行科室(" + newOrder.getExec_deptname() + ")，不能预约");
                    dialog.setPositiveButton("返回", (d, w) -> d.dismiss());
                    dialog.create().show();
                }
            }
        } else {
            DialogUtil.dismissAll();
        }
    }

    /**
     * A non-static inner class, so validate can read the activity's views and checkInfo directly.
     */
    private class ApplyCheckForm {
        // 步行方式
        private CodeName arrivalPattern = new CodeName("01", "步行");
        // 过敏史
        private CodeName allergyHistory = new CodeName("0", "无");
        // 咳喘史
        private CodeName coughHistory = new CodeName("0", "无");
        // 手机号
        private String telephone;
        // 诊断
        private String diagnosis;
        /** 检查目的普检 */
        private String itemPurpose;
        // 病史及体征
        private String medicalHistory;
        // 核医学科检查目的
        private CodeName checkPurpose;
        // 检查结果
        private String checkResult;

        /**
         * Copies four texts, then checks the fields in a fixed order and stops at the first
         * failure with its toast. The CodeName fields only need to be non-null, which their
         * defaults already satisfy. The diagnosis is checked for null only, so an empty string
         * passes. The execute-code check relies on checkInfo, which bookItem checks first.
         */
        boolean validate() {
            this.itemPurpose = checkAimEdit.getText().toString();
            this.telephone = phoneText.getText().toString();
            this.medicalHistory = signEdit.getText().toString();
            this.checkResult = checkResultText.getText().toString();
            if (this.arrivalPattern == null) {
                ToastUtils.show("步行方式不能为空");
                return false;
            } if (this.allergyHistory == null) {
                ToastUtils.show("过敏病史不能为空");
                return false;
            } if (this.coughHistory == null) {
                ToastUtils.show("哮喘病史不能为空");
                return false;
            } if (CommonUtil.isBlank(this.telephone)) {
                ToastUtils.show("联系电话不能为空");
                return false;
            } if (this.diagnosis == null) {
                ToastUtils.show("诊断不能为空");
                return false;
            } if (CommonUtil.isBlank(this.itemPurpose)) {
                ToastUtils.show("检查目的不能为空");
                return false;
            } if (CommonUtil.isBlank(this.medicalHistory)) {
                ToastUtils.show("病史及体征不能为空");
                return false;
            } if ("6071".equals(checkInfo.getExecuteCode()) && this.checkPurpose == null) {
                ToastUtils.show("核医学科检查目的 不能为空");
                return false;
            } else {
                return true;
            }
        }
    }

    private void handleDiagnosisLoaded(boolean success, String data) {
        if (success) {
            // The parsed diagnosis goes into both the label and the form, where validate and
            // bookCheck read it.
            String diagnosis = JsonParser.parseDiagnosis(data);
            UiUtils.setTextSafe(diagnoseText, diagnosis);
            form.diagnosis = diagnosis;
        } else {
            ToastUtils.show("获取诊断数据失败获取诊断数据失败");
            LogUtils.logMessage("获取诊断数据失败获取诊断数据失败");
            // The dialog offers to leave the page or stay; staying leaves the diagnosis null, so
            // validate blocks every booking.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("获取诊断失败");
            builder.setPositiveButton("退出", (d, w) -> finishActivity(d, w));
            builder.setNegativeButton("返回", (d, w) -> d.dismiss());
            builder.create().show();
        }
    }

    private void finishActivity(DialogInterface d, int w) {
        // Same exit as exitActivity, used by the diagnosis failure dialog.
        super.finish();
    }
}
