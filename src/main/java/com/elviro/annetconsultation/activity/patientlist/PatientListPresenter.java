/*
 * Runs the patient-list screen: it binds the activity's views, leads the user from hospital to
 * department to patient through full-screen popups, and filters the loaded patients on the device.
 * Control passes along a chain of callbacks. Confirming a hospital may first require a disclaimer,
 * and then switchHospital either logs into a VPN or calls connectHospital. A successful
 * connectHospital opens the department popup, whose loadDepartments goes through
 * SwitchDepartmentCallback and DepartmentListCallback. Picking a department calls loadPatients,
 * which switches the connection again before fetching. allPatients holds the server result, and
 * filteredPatients, which the recycler adapters share by reference, holds the subset that
 * refreshPatientCount derives from filterState. bindViews must run before load, because load uses
 * the views and the activity that bindViews sets.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.AttachmentClickListener;
import com.elviro.annetconsultation.adapter.DepartmentAdapter;
import com.elviro.annetconsultation.adapter.HospitalAdapter;
import com.elviro.annetconsultation.adapter.PatientCardAdapter;
import com.elviro.annetconsultation.adapter.PatientListAdapter4;
import com.elviro.annetconsultation.adapter.RecyclerAdapterWrapper;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.FilterPatientBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.DataHolder;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.request.CacheStore3;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FeatureSwitch;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PatientListPresenter extends BasePresenterImpl<PatientListView> implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The first scrollToFocusPatient call sets this to false, so the list jumps to the focused
     * patient at most once for each presenter.
     */
    private boolean needScrollToFocus = true;
    /**
     * Holds the state of the disclaimer check mark. It is reset to false each time the disclaimer
     * popup opens, flipped by toggleDisclaimerRead, and read by updateDoctorStatus to decide
     * whether to save the read flag.
     */
    private boolean isSelectMode = false;
    /**
     * Read from the launching intent. While it is true, the next showHospitalPopup call clears it
     * and returns without opening anything.
     */
    private boolean isBindHospital = false;
    private TextView mineView;
    private TextView onlyTodayView;
    private TextView resetView;
    private TextView okView;
    private ImageView viewModeView;
    private LinearLayout searchLayout;
    private LinearLayout noContextLayout;
    private PopupBuilder hospitalPopup;
    private PopupBuilder departmentPopup;
    private PopupBuilder disclaimerPopup;
    private TextView hospitalTitleView;
    private ListView hospitalListView;
    private ListView departmentListView;
    private ImageView backView;
    private CoordinatorLayout rootLayout;
    private TextView moreDepartmentView;
    private TextView okDisclaimerView;
    private TextView cancelDisclaimerView;
    private ImageView disclaimerCheckView;
    private TextView moreHospitalView;
    private ImageView filterView;
    private RecycleEmptyView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * setListMode replaces this on every mode change, so code must read the field each time and
     * not keep an older adapter.
     */
    private RecyclerAdapterWrapper patientAdapter;
    private TextView titleView;
    private PopupBuilder filterPopup;
    private ImageView filterCancelView;
    private TextView typeInHospitalView;
    private TextView typeAppointmentView;
    private TextView nurseLevelOneView;
    private TextView nurseLevelTwoView;
    private TextView nurseLevelThreeView;
    private TextView nurseLevelSpecialView;
    private TextView bedsideView;
    private TextView treatmentDoctorView;
    private TextView doctorCodeView;
    private TextView admittedDoctorView;
    private TextView criticalLevelOneView;
    private TextView criticalLevelTwoView;
    private TextView criticalLevel3View;
    /**
     * The filter popup's buttons toggle these flags. getFilteredPatients reads them, and for one
     * organization code loadPatients also reads the mine flag to choose the request type.
     */
    private final FilterPatientBean filterState = new FilterPatientBean();
    private PopupBuilder associatedPopup;
    private TextView errorView;
    private EditText passwordInput;


    /**
     * The hospital in use. It is seeded from HospitalCache, replaced by a "hospital" intent extra,
     * and replaced again when the user confirms another hospital in the hospital popup.
     */
    private NewHospitalBean focusHospital;
    /**
     * The department whose patients are listed. It stays null until it is restored from the
     * "show_patient_department" cache or picked in the popup; while it is null, department codes
     * fall back to the focused patient's deptNo.
     */
    private PatientDepartmentBean focusDepartment;

    /**
     * Filled by loadHospitals and shown by hospitalAdapter. onHospitalSelected indexes it by list
     * position.
     */
    private final List<NewHospitalBean> hospitalList = new ArrayList<>();
    private HospitalAdapter hospitalAdapter;
    /**
     * Package-private, like departmentList, so DepartmentListCallback can refill the popup.
     * showDepartmentPopup creates it on first use, so it is null until that popup has opened once.
     */
    DepartmentAdapter departmentAdapter;
    /**
     * Final and only cleared or refilled in place, because departmentAdapter holds this same list
     * object.
     */
    final List<PatientDepartmentBean> departmentList = new ArrayList<>();
    /**
     * Handed by reference to whichever adapter setListMode builds. The field is final and only
     * refilled in place, so the adapter sees every change after notifyDataSetChanged.
     */
    private final List<PatientBean> filteredPatients = new ArrayList<>();
    /**
     * The unfiltered server result. Filtering always starts from a copy of it, so turning a filter
     * off brings back the patients it had removed.
     */
    private final List<PatientBean> allPatients = new ArrayList<>();
    /**
     * True when the caller opened this screen to pick a patient for a record. A tap then returns
     * the patient to the caller instead of changing the global focus, and the cached department
     * count is not used in the title.
     */
    private boolean isSelectRecord = false;
    /**
     * Set in bindViews from the view's context. It is package-private so DepartmentListCallback
     * can build its dialogs on it.
     */
    PatientListActivity activity;

    /**
     * The adapters report a position in filteredPatients, which onPatientClick resolves to a
     * patient.
     */
    private final AttachmentClickListener patientClickListener = i -> onPatientClick(i);

    public void bindViews() {
        // Without an attached view nothing is bound, and the methods called later assume these
        // fields are set.
        if (view == null) {
            return;
        }
        activity = (PatientListActivity) view.getContext();
        rootLayout = activity.findViewById(R.id.mViewRoot);
        backView = activity.findViewById(R.id.iv_patient_list_back);
        titleView = activity.findViewById(R.id.tv_patient_list_title);
        LinearLayout changeFilterLayout = activity.findViewById(R.id.ll_change_search_filter);
        LinearLayout linearLayout = activity.findViewById(R.id.ll_patient_list_top_bar);
        moreDepartmentView = activity.findViewById(R.id.tv_select_more_department);
        moreHospitalView = activity.findViewById(R.id.tv_select_more_hospital);
        viewModeView = activity.findViewById(R.id.iv_change_patient_view_mode);
        searchLayout = activity.findViewById(R.id.ll_search_patient);
        noContextLayout = activity.findViewById(R.id.ll_no_context);
        filterView = activity.findViewById(R.id.iv_filter_patient);
        recyclerView = activity.findViewById(R.id.recycler_view);
        refreshLayout = activity.findViewById(R.id.swipe_refresh_layout);

        // initRecyclerView uses refreshLayout, recyclerView, noContextLayout and viewModeView, so
        // it must come after the lookups.
        initRecyclerView();
        backView.setOnClickListener(this);
        moreDepartmentView.setOnClickListener(this);
        moreHospitalView.setOnClickListener(this);
        viewModeView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        filterView.setOnClickListener(this);

        // Per-app adjustments keyed on the application name: one build relabels the hospital
        // button and another hides the filter icon.
        if ("示例应用乙".equals(CCPApplication.getAppName())) {
            moreHospitalView.setText("查看医院");
        }
        if ("示例应用丁".equals(CCPApplication.getAppName())) {
            filterView.setVisibility(View.INVISIBLE);
        }
    }

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(ThemeResources.getHeaderColor());
        // noContextLayout is shown in place of the list whenever the adapter has no patients.
        recyclerView.setEmptyView(noContextLayout, true);
        // Restores the saved list or card mode. This also creates patientAdapter, which
        // refreshPatientCount, clearPatients and the load callbacks later notify.
        setListMode(CommonUtil.isPatientListType());
        refreshLayout.setOnRefreshListener(() -> refreshPatients());
    }

    /**
     * Shows the loading dialog once the root layout has been laid out and reads the cached focus
     * hospital at once. loadInitialData then runs 500 ms later on the calling thread's looper,
     * after the intent and the views are ready.
     */
    public void load() {
        rootLayout.post(() -> showLoadingPatients());
        loadFocusHospital();
        new Handler().postDelayed(() -> loadInitialData(), 500);
    }

    private void loadFocusHospital() {
        focusHospital = HospitalCache.getFocusHospital();
    }

    private void showLoadingPatients() {
        DialogUtil.showProgressWithText(activity, "正在加载病人列表，请稍后！");
    }

    private void loadInitialData() {
        // Intent extras are read first because they may replace focusHospital and start a
        // connection switch.
        readIntentExtras();
        // With true, the hospital popup opens only when no hospital is focused yet.
        showHospitalPopup(true);

        // The department code comes from the first non-blank of: the cached focused patient's
        // deptNo, the focused hospital's patient deptNo, the cached department's code. For
        // example, a blank patient deptNo and a hospital patient deptNo of "0301" give "0301".
        PatientBean patientBean = HospitalCache.getFocusPatient();
        Object department = CacheUtil.get("show_patient_department");
        String deptCode;
        // A cached patient whose treatType is "1" needs a cached department. Without one, the
        // loading dialog closes and nothing is fetched. With one, the title is refreshed from the
        // cache before the fetch starts.
        if (patientBean != null && "1".equals(patientBean.getTreatType())) {
            if (department instanceof PatientDepartmentBean) {
                focusDepartment = (PatientDepartmentBean) department;
                refreshPatientCount();
                deptCode = patientBean.getDeptNo();
                if (CommonUtil.isBlank(deptCode)) {
                    if (focusHospital != null && focusHospital.getFocusPatient() != null) {
                        deptCode = focusHospital.getFocusPatient().getDeptNo();
                    }
                }
                if (CommonUtil.isBlank(deptCode)) {
                    deptCode = focusDepartment != null ? focusDepartment.getDepCode() : "";
                }
                loadPatients(focusHospital, deptCode, false);
            } else {
                DialogUtil.dismissAll();
            }
        } else {
            // In every other case patients load even without a cached department, using the
            // hospital's focused patient code. If that is missing, "" is passed, which
            // loadPatients rejects after closing the dialog.
            if (department instanceof PatientDepartmentBean) {
                focusDepartment = (PatientDepartmentBean) department;
                deptCode = patientBean != null ? patientBean.getDeptNo() : null;
                if (CommonUtil.isBlank(deptCode)) {
                    if (focusHospital != null && focusHospital.getFocusPatient() != null) {
                        deptCode = focusHospital.getFocusPatient().getDeptNo();
                    }
                }
                if (CommonUtil.isBlank(deptCode)) {
                    deptCode = focusDepartment != null ? focusDepartment.getDepCode() : "";
                }
                loadPatients(focusHospital, deptCode, false);
            } else {
                loadPatients(focusHospital, focusHospital != null && focusHospital.getFocusPatient() != null ? focusHospital.getFocusPatient().getDeptNo() : "", false);
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        isSelectRecord = intent.getBooleanExtra("isSelectRecord", false);
        isBindHospital = intent.getBooleanExtra("isBindHospital", false);
        // A hospital passed by the caller takes priority over the one from HospitalCache.
        NewHospitalBean hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospital");
        if (hospitalBean != null) {
            focusHospital = hospitalBean;
        }

        // For a data account of "meeting" the connection is switched at once; on success this
        // closes the hospital popup and opens the department popup.
        if (focusHospital != null && "meeting".equals(focusHospital.getUserDataAccount().getDataAccount())) {
            connectHospital(focusHospital);
        }
    }

    /**
     * Fetches patients in two steps: first it switches the connection to the hospital, then it
     * requests the list for deptCode. Every outcome closes the loading dialog. A null hospital or
     * a blank code only logs and closes the dialog, leaving the current lists unchanged. useCache
     * is passed through to the downloader as given.
     */
    private void loadPatients(final NewHospitalBean hospitalBean, final String deptCode, final Boolean useCache) {
        if (hospitalBean == null) {
            LogUtils.logMessage("医院信息不能为空！");
            DialogUtil.dismissAll();
            return;
        }

        if (CommonUtil.isBlank(deptCode)) {
            LogUtils.logMessage("科室信息不能为空");
            DialogUtil.dismissAll();
            return;
        }

        PdfDownloader.switchConnection(hospitalBean, new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                DialogUtil.dismissAll();
                LogUtils.logMessage("获取病人列表，切换长连接失败" + errInfo);
            }

            @Override
            public void successCallBack(Object obj) {
                PdfDownloader downloader = new PdfDownloader();
                // List type sent to the server, derived from the "mine" filter and the department code
                String intype;
                // Trace: with the special organization code and the mine filter on, intype is
                // "111". Otherwise deptCode "GZBR" gives "2", "GZBR1" gives "4", and any other
                // code gives "1".
                if ("441435122".equals(UserSession.getOrgCode()) && filterState.isMine()) {
                    intype = "111";
                } else {
                    intype = "GZBR".equals(deptCode) ? "2" : "GZBR1".equals(deptCode) ? "4" : "1";
                }
                downloader.loadPatientList(hospitalBean.getOrgCode(), deptCode, hospitalBean, useCache, intype, new ResponseCallBack() {
                    @Override
                    public void failCallBack(String errInfo) {
                        DialogUtil.dismissAll();
                        LogUtils.logMessage("获取医院列表 errInfo：" + errInfo);
                        // A failed fetch empties both lists and recomputes the title, so the empty
                        // view appears instead of the previous department's patients.
                        filteredPatients.clear();
                        allPatients.clear();
                        refreshPatientCount();
                        patientAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void successCallBack(Object obj) {
                        if (obj instanceof List) {
                            List loadedList = (List) obj;
                            // Both lists take the reply. refreshPatientCount then reapplies the
                            // filters to allPatients and overwrites filteredPatients, so the
                            // addAll into filteredPatients is replaced at once.
                            filteredPatients.clear();
                            allPatients.clear();
                            if (loadedList.size() > 0) {
                                filteredPatients.addAll(loadedList);
                                allPatients.addAll(loadedList);
                            }
                            refreshPatientCount();
                        }
                        // Also runs for a reply that is not a List, which leaves the old patients
                        // on screen.
                        DialogUtil.dismissAll();
                    }
                });
            }
        });
    }

    /**
     * True only when the focused hospital's organization code is one of three fixed values, and
     * false when no hospital is focused. showFilterPopup uses it to force the bedside filter group
     * visible.
     */
    public boolean isSpecialHospital() {
        if (focusHospital == null) {
            return false;
        }
        String orgCode = focusHospital.getOrgCode();
        return "455417101".equals(orgCode) ||
                "124500004985010200".equals(orgCode) ||
                "1210000046695632XL".equals(orgCode);
    }

    /**
     * 病人卡片是否显示主治、收治、管床医生：与isSpecialHospital相同
     */
    public boolean isShowDoctorName() {
        return isSpecialHospital();
    }

    /**
     * Each dismiss skips a popup that was never built or is not showing, so this can be called in
     * any state.
     */
    public void dismissAllPopups() {
        dismissAssociatedPopup();
        dismissDepartmentPopup();
        dismissDisclaimerPopup();
        dismissFilterPopup();
        dismissHospitalPopup();
    }

    /**
     * Closes open dialogs and reruns the connection switch for the focused hospital;
     * connectHospital only logs if that hospital is null.
     */
    public void reconnectHospital() {
        DialogUtil.dismissAll();
        connectHospital(focusHospital);
    }

    /**
     * One listener serves the main screen and all popups, dispatching on view id. Each popup
     * registers this presenter on its own buttons when it is built.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_patient_list_back:
                activity.finish();
                break;
            case R.id.tv_select_more_department:
                showDepartmentPopup(focusHospital);
                break;
            case R.id.tv_select_more_hospital:
                showHospitalPopup(false);
                break;
            case R.id.iv_hospital_back:
                dismissHospitalPopup();
                break;
            case R.id.iv_department_back:
                dismissDepartmentPopup();
                break;
            case R.id.iv_change_patient_view_mode:
                // Flips the saved mode. setListMode builds a new adapter over the same
                // filteredPatients, so the current patients stay.
                setListMode(!CommonUtil.isPatientListType());
                break;
            case R.id.ll_search_patient:
                openSearchPatient();
                break;
            case R.id.ll_read_my_create_record:
                openCustomRecordList();
                break;
            case R.id.ll_tab_create_record:
                createMedicalRecord();
                break;
            case R.id.ll_tab_add_bind_hospital:
                openAssociatedHospital();
                break;
            case R.id.tv_cancel_disclaimer:
                dismissDisclaimerPopup();
                break;
            case R.id.tv_ok_disclaimer:
                confirmDisclaimer();
                break;
            case R.id.iv_read_disclaimer:
                toggleDisclaimerRead();
                break;
            case R.id.iv_filter_patient:
                showFilterPopup();
                break;
            case R.id.iv_filter_patient_cancel:
                dismissFilterPopup();
                break;
            case R.id.tv_filter_patient_type_1:
                // Each filter toggle changes only filterState and the button backgrounds. Nothing
                // is filtered again until the OK button is pressed.
                filterState.setPatentTypeInHospital(!filterState.isPatentTypeInHospital());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_type_2:
                filterState.setPatentTypeAppointmentHospital(!filterState.isPatentTypeAppointmentHospital());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_level_1:
                filterState.setNurseLevelOne(!filterState.isNurseLevelOne());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_level_2:
                filterState.setNurseLevelTwo(!filterState.isNurseLevelTwo());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_level_3:
                filterState.setNurseLevelThree(!filterState.isNurseLevelThree());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_level_special:
                filterState.setNurseLevelSpecial(!filterState.isNurseLevelSpecial());
                updateFilterButtons();
                break;
            case R.id.tv_patient_nursing_bedside:
                filterState.setBedsidPatient(!filterState.isBedsidPatient());
                updateFilterButtons();
                break;
            case R.id.tv_patient_treatment_doctor:
                filterState.setTreatmentDoctor(!filterState.isTreatmentDoctor());
                updateFilterButtons();
                break;
            case R.id.tv_patient_doctor_code:
                filterState.setDoctorCode(!filterState.isDoctorCode());
                updateFilterButtons();
                break;
            case R.id.tv_admitted_doctor:
                filterState.setAdmittedDoctor(!filterState.isAdmittedDoctor());
                updateFilterButtons();
                break;
            case R.id.tv_critical_level_1:
                filterState.setCriticalLevel1(!filterState.isCriticalLevel1());
                updateFilterButtons();
                break;
            case R.id.tv_critical_level_2:
                filterState.setCriticalLevel2(!filterState.isCriticalLevel2());
                updateFilterButtons();
                break;
            case R.id.tv_critical_level_3:
                filterState.setCriticalLevel3(!filterState.isCriticalLevel3());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_mine:
                filterState.setMine(!filterState.isMine());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_only_show_today:
                filterState.setOnlyTodayNew(!filterState.isOnlyTodayNew());
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_reset:
                // Reset clears every flag but, like the toggles, takes effect only on OK.
                filterState.reSetAll();
                updateFilterButtons();
                break;
            case R.id.tv_filter_patient_ok:
                // For the special organization code, the mine flag changes the server request, so
                // OK fetches again. The code is focusDepartment's, else the focused patient's
                // deptNo, else "". Everywhere else the filters are applied on the device to
                // allPatients.
                if ("441435122".equals(UserSession.getOrgCode())) {
                    loadPatients(focusHospital, focusDepartment == null ? focusHospital == null ? "" : focusHospital.getFocusPatient().getDeptNo() : focusDepartment.getDepCode(), false);
                } else {
                    refreshPatientCount();
                }
                dismissFilterPopup();
                break;
            case R.id.iv_associated_close:
                dismissAssociatedPopup();
                break;
            case R.id.tv_config:
                // An empty password is rejected with a toast before any request. The return also
                // skips the break.
                if (CommonUtil.isBlank(passwordInput.getText().toString())) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.password_not_empty));
                    return;
                }
                verifyCdsPassword(focusHospital);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The hospital and department lists share this listener. The source list decides which
        // handler runs, and other sources are ignored.
        if (parent.equals(hospitalListView)) {
            onHospitalSelected(position);
        } else if (parent.equals(departmentListView)) {
            onDepartmentSelected(position);
        }
    }

    /**
     * The tapped hospital becomes focusHospital only once the user confirms. confirmDisclaimer later
     * reads it from that field.
     */
    private void onHospitalSelected(int position) {
        showConfirmHospitalDialog(hospitalList.get(position));
    }

    private void onDepartmentSelected(int position) {
        // The old department's patients are cleared first, so they do not stay visible while the
        // new list loads.
        clearPatients();
        focusDepartment = departmentList.get(position);
        ActionLogger.log(5, focusDepartment.toString());
        dismissDepartmentPopup();
        // Runs before the fetch so the title already shows the picked department's name.
        refreshPatientCount();
        loadPatients(focusHospital, focusDepartment == null ? "" : focusDepartment.getDepCode(), false);
    }

    /**
     * Asks before switching. Only the positive button goes on, through onDisclaimerAccepted;
     * cancel leaves the focus unchanged.
     */
    private void showConfirmHospitalDialog(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            LogUtils.logMessage("confirmSelectHospital ---- hospital == null");
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> onDisclaimerAccepted(hospitalBean, dialog, which));
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.change_current_hospital));
        builder.setMessage(CommonUtil.getStringRes(R.string.change_to) + hospitalBean.getOrgName());
        builder.create().show();
    }

    private void onDisclaimerAccepted(NewHospitalBean hospitalBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        // focusHospital is set before any branch, so confirmDisclaimer can later switch to this
        // hospital if the disclaimer popup opens.
        focusHospital = hospitalBean;
        // A disclaimer is shown only when the hospital config's disclaimer flag is "1" and the
        // account's isReadDisclaimer is not "1". Otherwise the cached selection is cleared and the
        // switch starts at once.
        if ("1".equals(hospitalBean.getOrganizationConfig().getDisclaimer())) {
            if ("1".equals(hospitalBean.getUserDataAccount().getIsReadDisclaimer())) {
                clearSelectionState();
                switchHospital(hospitalBean);
            } else {
                showDisclaimerPopup(hospitalBean);
            }
        } else {
            clearSelectionState();
            switchHospital(hospitalBean);
        }
    }

    /**
     * Builds the popup title "<org name>    <n>科室  <m>人". Departments with a blank code, or a code
     * starting with "GZBR", are skipped entirely. Names containing "小组" count as departments but
     * add no patients. Example: "01" with 12 patients, a "小组" entry with 5, and "GZBR" with 8 give
     * 2 departments and 12 people.
     */
    final void updateHospitalSummary(NewHospitalBean hospitalBean, List<PatientDepartmentBean> departmentList) {
        int departmentCount = 0;
        int patientCount = 0;
        for (PatientDepartmentBean department : departmentList) {
            String depCode = department.getDepCode();
            String name = department.getDepartmentName();
            if (CommonUtil.isBlank(depCode) || depCode.startsWith("GZBR")) {
                continue;
            }
            departmentCount++;
            if (!name.contains("小组")) {
                patientCount += department.getPatientNum();
            }
        }
        String info = hospitalBean.getOrgName() + "    " + departmentCount + "科室" + "  " + patientCount + "人";
        // hospitalTitleView belongs to the department popup, so the text lands there and not on
        // the main title.
        UiUtils.setTextSafe(hospitalTitleView, info);
    }

    /**
     * Returns early without a hospital, without a view, or while the popup is already up, so
     * repeated taps do not stack popups. The hospital is saved as the cached focus, a fresh popup
     * view is inflated, and the adapter and departmentList are reused. The popup slides up from
     * the bottom, and then loadDepartments fills it.
     */
    private void showDepartmentPopup(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (departmentPopup != null && departmentPopup.isShowing()) {
            return;
        }
        HospitalCache.saveFocusHospital(hospitalBean);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.department_popup_window, null);
        ImageView logoView = popupView.findViewById(R.id.iv_hospital_logo);
        // Reassigned to this popup's title on every open. updateHospitalSummary later replaces the
        // plain name with counts.
        hospitalTitleView = popupView.findViewById(R.id.tv_hospital_title);
        ImageView backView = popupView.findViewById(R.id.iv_department_back);
        departmentListView = popupView.findViewById(R.id.lv_dept_popup_list);
        LinearLayout emptyView = popupView.findViewById(R.id.ll_department_list_no_context_view);
        departmentListView.setEmptyView(emptyView);
        backView.setOnClickListener(this);
        departmentListView.setOnItemClickListener(this);
        // The adapter is created once over departmentList, and later popups attach the same
        // adapter again.
        if (departmentAdapter == null) {
            departmentAdapter = new DepartmentAdapter(activity, departmentList, R.layout.item_department);
        }
        departmentListView.setAdapter(departmentAdapter);
        String logoUrl = hospitalBean.getLogoUrl();
        if (!CommonUtil.isBlank(logoUrl)) {
            UiUtils.loadImageWithPlaceholder(logoUrl, logoView, R.drawable.ic_hospital_defalut);
        } else {
            logoView.setImageResource(R.drawable.ic_hospital_defalut);
        }
        UiUtils.setTextSafe(hospitalTitleView, hospitalBean.getOrgName());
        PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
        builder.setContentView(popupView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8F);
        builder.setAnimationStyle(R.style.AnimUp);
        departmentPopup = builder.build();
        departmentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        loadDepartments(hospitalBean);
    }

    /**
     * condition is true for the automatic open at start-up, which is skipped when a hospital is
     * already focused. The isBindHospital check swallows exactly one call of either kind.
     */
    private void showHospitalPopup(boolean condition) {
        if (condition && focusHospital != null) {
            return;
        }
        if (isBindHospital) {
            isBindHospital = false;
            return;
        }
        if (view == null) {
            return;
        }
        if (hospitalPopup != null && hospitalPopup.isShowing()) {
            return;
        }
        View popupView = LayoutInflater.from(activity).inflate(R.layout.hospital_popup_window, null);
        ImageView backView = popupView.findViewById(R.id.iv_hospital_back);
        hospitalListView = popupView.findViewById(R.id.lv_hospital_list);
        LinearLayout emptyView = popupView.findViewById(R.id.ll_hospital_list_no_context_view);
        // One app build hides the whole bottom button row. Another keeps the bind-hospital button
        // but hides the two record buttons.
        if ("示例应用乙".equals(CCPApplication.getAppName())) {
            popupView.findViewById(R.id.ll_button_root_view).setVisibility(View.GONE);
        } else {
            LinearLayout ll_read_my_create_record = popupView.findViewById(R.id.ll_read_my_create_record);
            LinearLayout ll_tab_add_bind_hospital = popupView.findViewById(R.id.ll_tab_add_bind_hospital);
            LinearLayout ll_tab_create_record = popupView.findViewById(R.id.ll_tab_create_record);
            ll_read_my_create_record.setOnClickListener(this);
            ll_tab_add_bind_hospital.setOnClickListener(this);
            ll_tab_create_record.setOnClickListener(this);
            if ("示例应用戊".equals(CCPApplication.getAppName())) {
                ll_tab_create_record.setVisibility(View.GONE);
                ll_read_my_create_record.setVisibility(View.GONE);
            }
        }
        backView.setOnClickListener(this);
        hospitalListView.setEmptyView(emptyView);
        hospitalListView.setOnItemClickListener(this);
        if (hospitalAdapter == null) {
            hospitalAdapter = new HospitalAdapter(activity, hospitalList, R.layout.item_bind_hospital);
        }
        hospitalListView.setAdapter(hospitalAdapter);
        PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
        builder.setContentView(popupView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8F);
        builder.setAnimationStyle(R.style.AnimUp);
        hospitalPopup = builder.build();
        // A finishing activity does not show the popup, but the hospital list is still requested.
        if (!activity.isFinishing()) {
            hospitalPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        }
        loadHospitals();
    }

    final void dismissDepartmentPopup() {
        if (departmentPopup != null && departmentPopup.isShowing()) {
            departmentPopup.dismiss();
        }
    }

    private void dismissHospitalPopup() {
        if (hospitalPopup != null && hospitalPopup.isShowing()) {
            hospitalPopup.dismiss();
        }
    }

    /**
     * Drops the patients, the departments, the saved search history and the feature switch before
     * connecting. A missing organization config stops with a toast, after that clearing has
     * already been done.
     */
    private void switchHospital(NewHospitalBean hospitalBean) {
        clearPatients();
        clearDepartments();

        com.elviro.annetconsultation.tools.SearchPatientHistoryManage.clearAllData();
        FeatureSwitch.reset();
        // Marks the bean itself as the selected hospital before the connection work starts.
        hospitalBean.setIsSelected(true);
        NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
        if (config == null) {
            ToastUtils.show("当前选中医院配置信息为空！");
            return;
        }
        // VPN hospitals only log in here with the configured address and credentials. Other
        // hospitals log out of any VPN and switch the connection, which on success opens the
        // department popup.
        if (config.getIsVpn()) {
            LogUtils.logMessage("切换医院VPN：" + hospitalBean.getOrganizationConfig().toString());
            SangforVPNConfig vpnConfig = SangforVPNConfig.builder()
                    .ip(config.getVpnIp())
                    .port(config.getVpnPort())
                    .userName(config.getVpnUsername())
                    .password(config.getVpnPassword())
                    .build();
            VpnManager.getInstance().login(activity, vpnConfig);
        } else {
            VpnManager.getInstance().logout();
            connectHospital(hospitalBean);
        }
    }

    /**
     * Shows a progress dialog and switches the long connection. A String reply logs the action,
     * closes the hospital popup and opens the department popup for the same hospital. Any other
     * reply only closes the dialog.
     */
    private void connectHospital(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            LogUtils.logMessage("医院信息不能为空");
            return;
        }

        ResponseCallBack callBack = new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                LogUtils.logMessage("长连接切换失败，请重新选择医院：" + errInfo);
                ToastUtils.show("长连接切换失败，请重新选择医院");
                DialogUtil.dismissAll();
            }

            @Override
            public void successCallBack(Object obj) {
                if (obj instanceof String) {
                    String responseText = (String) obj;
                    LogUtils.logMessage(responseText);
                    ActionLogger.log(4, hospitalBean.toString());
                    dismissHospitalPopup();
                    showDepartmentPopup(hospitalBean);
                }
                DialogUtil.dismissAll();
            }
        };
        DialogUtil.showProgressWithText(activity, "正在加载医院数据，请稍后！");
        PdfDownloader.switchConnection(hospitalBean, callBack);
    }

    /**
     * Opens the department progress dialog and starts the two-step chain: switch the connection,
     * then SwitchDepartmentCallback requests the list and DepartmentListCallback stores it.
     */
    private void loadDepartments(final NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            LogUtils.logMessage("获取医院科室信息，医院对象不能为空！");
            return;
        }

        ResponseCallBack callBack = new SwitchDepartmentCallback(this, hospitalBean);
        DialogUtil.showProgressWithText(activity, "正在加载科室列表，请稍后！");
        PdfDownloader.switchConnection(hospitalBean, callBack);
    }

    /**
     * Fetches all data accounts of the session user as the hospital list. A failure empties the
     * list so the popup shows its empty view. hospitalAdapter is always created in
     * showHospitalPopup before this runs.
     */
    private void loadHospitals() {
        DialogUtil.showProgressWithText(activity, "正在加载医院列表，请稍后！");
        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), new ResponseCallBack() {

            @Override
            public void failCallBack(String errInfo) {
                DialogUtil.dismissAll();
                LogUtils.logMessage("获取医院列表 errInfo：" + errInfo);
                hospitalList.clear();
                hospitalAdapter.notifyDataSetChanged();
            }

            @Override
            public void successCallBack(Object obj) {
                if (obj instanceof List) {
                    List loadedList = (List) obj;
                    hospitalList.clear();
                    if (loadedList.size() > 0) {
                        hospitalList.addAll(loadedList);
                    }
                    hospitalAdapter.setData(hospitalList);
                }
                DialogUtil.dismissAll();
            }
        });
    }

    /**
     * Needs a focused hospital. The popup view is rebuilt and every filter view is rebound on each
     * open, then updateFilterButtons paints the current filterState, so a reopened popup shows the
     * earlier choices.
     */
    private void showFilterPopup() {
        if (focusHospital == null) {
            return;
        }
        if (view == null) {
            return;
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            return;
        }
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_window_filter_patient, null);
        filterCancelView = popupView.findViewById(R.id.iv_filter_patient_cancel);
        typeInHospitalView = popupView.findViewById(R.id.tv_filter_patient_type_1);
        typeAppointmentView = popupView.findViewById(R.id.tv_filter_patient_type_2);
        nurseLevelOneView = popupView.findViewById(R.id.tv_filter_patient_level_1);
        nurseLevelTwoView = popupView.findViewById(R.id.tv_filter_patient_level_2);
        nurseLevelThreeView = popupView.findViewById(R.id.tv_filter_patient_level_3);
        nurseLevelSpecialView = popupView.findViewById(R.id.tv_filter_patient_level_special);
        bedsideView = popupView.findViewById(R.id.tv_patient_nursing_bedside);
        treatmentDoctorView = popupView.findViewById(R.id.tv_patient_treatment_doctor);
        doctorCodeView = popupView.findViewById(R.id.tv_patient_doctor_code);
        admittedDoctorView = popupView.findViewById(R.id.tv_admitted_doctor);
        criticalLevelOneView = popupView.findViewById(R.id.tv_critical_level_1);
        criticalLevelTwoView = popupView.findViewById(R.id.tv_critical_level_2);
        criticalLevel3View = popupView.findViewById(R.id.tv_critical_level_3);
        mineView = popupView.findViewById(R.id.tv_filter_patient_mine);

        onlyTodayView = popupView.findViewById(R.id.tv_filter_patient_only_show_today);
        resetView = popupView.findViewById(R.id.tv_filter_patient_reset);
        okView = popupView.findViewById(R.id.tv_filter_patient_ok);
        typeInHospitalView.setOnClickListener(this);
        typeAppointmentView.setOnClickListener(this);
        filterCancelView.setOnClickListener(this);
        nurseLevelOneView.setOnClickListener(this);
        nurseLevelTwoView.setOnClickListener(this);
        nurseLevelThreeView.setOnClickListener(this);
        nurseLevelSpecialView.setOnClickListener(this);
        bedsideView.setOnClickListener(this);
        treatmentDoctorView.setOnClickListener(this);
        doctorCodeView.setOnClickListener(this);
        admittedDoctorView.setOnClickListener(this);
        criticalLevelOneView.setOnClickListener(this);
        criticalLevelTwoView.setOnClickListener(this);
        criticalLevel3View.setOnClickListener(this);
        mineView.setOnClickListener(this);
        onlyTodayView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        okView.setOnClickListener(this);
        // The visibility rules apply in order. The bedside and critical groups hide for one
        // organization name or app name, but isSpecialHospital forces bedside back on. The
        // patient-type group shows for one app only, and the mine group only for the special
        // organization code.
        if ("示例机构".equals(UserSession.getOrgName()) || CCPApplication.getAppName().equals("示例应用甲")) {
            popupView.findViewById(R.id.ll_root_patient_nursing_bedside).setVisibility(View.GONE);
            popupView.findViewById(R.id.ll_root_critical_level).setVisibility(View.GONE);
        } else {
            popupView.findViewById(R.id.ll_root_patient_nursing_bedside).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.ll_root_critical_level).setVisibility(View.VISIBLE);
        }
        if (isSpecialHospital()) {
            popupView.findViewById(R.id.ll_root_patient_nursing_bedside).setVisibility(View.VISIBLE);
        }
        if ("示例应用丙".equals(CCPApplication.getAppName())) {
            popupView.findViewById(R.id.ll_root_filter_patient_type).setVisibility(View.VISIBLE);
        } else {
            popupView.findViewById(R.id.ll_root_filter_patient_type).setVisibility(View.GONE);
        }
        if ("441435122".equals(UserSession.getOrgCode())) {
            popupView.findViewById(R.id.ll_root_mine).setVisibility(View.VISIBLE);
        } else {
            popupView.findViewById(R.id.ll_root_mine).setVisibility(View.GONE);
        }
        updateFilterButtons();
        PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
        builder.setContentView(popupView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8F);
        builder.setAnimationStyle(R.style.AnimUp);
        filterPopup = builder.build();
        filterPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    private void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    // Keeps only the patients that match every active filter group
    private List<PatientBean> getFilteredPatients() {
        // Works on a copy so that allPatients stays complete for later filtering.
        List<PatientBean> filtered = new ArrayList<>(allPatients);
        Iterator<PatientBean> iterator = filtered.iterator();
        while (iterator.hasNext()) {
            PatientBean patient = iterator.next();
            // Within a group the chosen options are combined with OR, and a group with nothing
            // chosen keeps everyone. Patient type: treatType "2" passes when in-hospital is on,
            // and "4" when appointment is on. With only in-hospital on, a "4" patient is removed.
            if (filterState.isPatentTypeInHospital() || filterState.isPatentTypeAppointmentHospital()) {
                String treatType = patient.getTreatType();
                if (!("2".equals(treatType) && filterState.isPatentTypeInHospital()) && !("4".equals(treatType) && filterState.isPatentTypeAppointmentHospital())) {
                    iterator.remove();
                    continue;
                }
            }
            // Nursing grade "0" matches the special level, and "1" to "3" match levels one to
            // three.
            if (filterState.isNurseLevelOne() || filterState.isNurseLevelTwo() || filterState.isNurseLevelThree() || filterState.isNurseLevelSpecial()) {
                String nursingGrade = patient.getNursingGrade();
                if (!("0".equals(nursingGrade) && filterState.isNurseLevelSpecial()) && !("1".equals(nursingGrade) && filterState.isNurseLevelOne()) && !("2".equals(nursingGrade) && filterState.isNurseLevelTwo()) && !("3".equals(nursingGrade) && filterState.isNurseLevelThree())) {
                    iterator.remove();
                    continue;
                }
            }
            // Doctor group: a patient stays when the session doctor's name equals the bed,
            // treatment or admitted doctor, or the doctor code, checking only the toggles that are
            // on.
            if (filterState.isBedsidPatient() || filterState.isTreatmentDoctor() || filterState.isAdmittedDoctor() || filterState.isDoctorCode()) {
                if (!(filterState.isBedsidPatient() && UserSession.getDoctorName().equals(patient.getBedDoctor())) && !(filterState.isTreatmentDoctor() && UserSession.getDoctorName().equals(patient.getTreatmentDoctor())) && !(filterState.isAdmittedDoctor() && UserSession.getDoctorName().equals(patient.getAdmittedDoctor()))) {
                    if (!(filterState.isDoctorCode() && UserSession.getDoctorName().equals(patient.getDoctorCode()))) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            // Critical level: the patient's critical value "1", "2" or "3" must match a level that
            // is on.
            if (filterState.isCriticalLevel1() || filterState.isCriticalLevel2() || filterState.isCriticalLevel3()) {
                if (!(filterState.isCriticalLevel1() && "1".equals(patient.getCriticalPatient())) && !(filterState.isCriticalLevel2() && "2".equals(patient.getCriticalPatient())) && !(filterState.isCriticalLevel3() && "3".equals(patient.getCriticalPatient()))) {
                    iterator.remove();
                    continue;
                }
            }
            // Only-today keeps just the patients whose on-hospital days value is "1".
            if (filterState.isOnlyTodayNew() && !"1".equals(patient.getOnHospitalDays())) {
                iterator.remove();
            }
        }
        return filtered;
    }

    private void showDisclaimerPopup(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            LogUtils.logMessage("showDisclaimerDialog ---- hospital == null");
            return;
        }
        View popupView = LayoutInflater.from(activity).inflate(R.layout.disclaimer_popup_window, null);
        TextView disclaimerTextView = popupView.findViewById(R.id.tv_disclaimer);
        disclaimerCheckView = popupView.findViewById(R.id.iv_read_disclaimer);
        cancelDisclaimerView = popupView.findViewById(R.id.tv_cancel_disclaimer);
        okDisclaimerView = popupView.findViewById(R.id.tv_ok_disclaimer);

        // A blank disclaimer text in the config falls back to the built-in statement resource.
        String disclaimerText = hospitalBean.getOrganizationConfig().getDisclaimerContent();
        if (CommonUtil.isBlank(disclaimerText)) {
            UiUtils.setTextSafe(disclaimerTextView, CommonUtil.getStringRes(R.string.hospital_declare_str));
        } else {
            UiUtils.setTextSafe(disclaimerTextView, disclaimerText);
        }
        disclaimerCheckView.setOnClickListener(this);
        cancelDisclaimerView.setOnClickListener(this);
        okDisclaimerView.setOnClickListener(this);

        if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
            return;
        }
        // Each new popup starts unticked, so the user must tick the check mark again before the
        // read flag can be saved.
        isSelectMode = false;
        PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
        builder.setContentView(popupView);
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Unlike the other popups, the background is fully transparent.
        builder.setBackgroundAlpha(0.0F);
        builder.setAnimationStyle(R.style.AnimUp);
        disclaimerPopup = builder.build();
        disclaimerPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    private void dismissDisclaimerPopup() {
        if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
            disclaimerPopup.dismiss();
        }
    }

    /**
     * Switches to focusHospital, which onDisclaimerAccepted set after the confirm dialog. The read
     * flag is saved only if the check mark is on.
     */
    private void confirmDisclaimer() {
        if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
            disclaimerPopup.dismiss();
        }
        clearSelectionState();
        switchHospital(focusHospital);
        updateDoctorStatus(focusHospital);
    }

    private void toggleDisclaimerRead() {
        // The OK button is enabled, and coloured with the theme header colour, only while the mark
        // is ticked.
        isSelectMode = !isSelectMode;
        disclaimerCheckView.setImageResource(isSelectMode ? R.drawable.ic_check_blue_12 : R.drawable.ic_circle_grey_12);
        okDisclaimerView.setEnabled(isSelectMode);
        UiUtils.setTextColorRes(okDisclaimerView, isSelectMode ? ThemeResources.getHeaderColor() : R.color.common_font_gray);
    }

    /**
     * Reapplies the filters into filteredPatients, then sets the title to "<department>
     * <count>". When not picking for a record and the cached department's code matches
     * focusDepartment's (or focusDepartment's code is null), the cached name and patient number
     * are shown. Otherwise the count is the filtered size, with -1 marking that no cached count
     * was taken. Example: cached "05" with 30 patients, focus "05" and 12 filtered gives a count
     * of 30.
     */
    private void refreshPatientCount() {
        List<PatientBean> patients = getFilteredPatients();
        filteredPatients.clear();
        filteredPatients.addAll(patients);
        int todayCount = -1;
        String departmentName = null;
        if (!isSelectRecord) {
            Object cached = CacheUtil.get("show_patient_department");
            if (cached instanceof PatientDepartmentBean) {
                PatientDepartmentBean cachedDepartment = (PatientDepartmentBean) cached;
                if (focusDepartment.getDepCode() == null || focusDepartment.getDepCode().equals(cachedDepartment.getDepCode())) {
                    todayCount = cachedDepartment.getPatientNum();
                    departmentName = cachedDepartment.getDepartmentName();
                }
            }
        }
        int displayCount = todayCount != -1 ? todayCount : patients.size();
        // Without a cached name, the focused department's name is used, or the focused patient's
        // department name when no department is focused.
        String departmentText = departmentName != null ? departmentName :
                CommonUtil.cleanText(focusDepartment == null ? focusHospital.getFocusPatient().getDeptName() : focusDepartment.getDepartmentName());
        UiUtils.setTextSafe(titleView, departmentText + "    " + displayCount);
        patientAdapter.notifyDataSetChanged();
        scrollToFocusPatient();
    }

    private void scrollToFocusPatient() {
        if (!needScrollToFocus) return;
        // The flag is cleared before any check, so a first call with an empty list gives up
        // scrolling for good.
        needScrollToFocus = false;
        if (focusHospital == null || focusHospital.getFocusPatient() == null || filteredPatients.size() <= 0) return;
        String patientNo = focusHospital.getFocusPatient().getPatientNo();
        if (patientNo == null) return;
        for (int i = 0; i < filteredPatients.size(); i++) {
            if (patientNo.equals(filteredPatients.get(i).getPatientNo())) {
                final int index = i;
                // Posted so the scroll runs after the adapter change has been laid out.
                recyclerView.post(() -> scrollToPatient(index));
                break;
            }
        }
    }

    private void scrollToPatient(int index) {
        UiUtils.scrollRecyclerTo(recyclerView, index);
    }

    /**
     * Creates an empty record with state "0" for the session user on the server, then opens
     * MedicalRecordActivity with the local bean carrying the returned id and record mode 1.
     */
    private void createMedicalRecord() {
        final MedicalRecordBean medicalRecordBean = new MedicalRecordBean();
        medicalRecordBean.setUserId(UserSession.getUserId());
        medicalRecordBean.setState("0");
        DialogUtil.showWaitingDialog(activity);
        MedicalRecordEngine.getInstance().createMedicalRecord(medicalRecordBean, new ResponseCallBack() {

            @Override
            public void failCallBack(String errInfo) {
                DialogUtil.dismissAll();
                LogUtils.logMessage(errInfo);
                ToastUtils.show(errInfo);
            }

            @Override
            public void successCallBack(Object obj) {
                DialogUtil.dismissAll();
                MedicalRecordBean medicalRecordBeanReturn = (MedicalRecordBean) obj;
                medicalRecordBean.setMedicalId(medicalRecordBeanReturn.getMedicalId());
                medicalRecordBean.setRECORD_MODE(1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("medicalRecordBean", medicalRecordBean);
                intent.putExtras(bundle);
                intent.setClass(activity, MedicalRecordActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private void openSearchPatient() {
        Intent intent;
        if (focusHospital != null && ("12440000455350680K".equals(focusHospital.getOrgCode()) || "455942045W".equals(focusHospital.getOrgCode()))) {
            intent = new Intent(activity, SearchPatientActivity.class);
        } else {
            intent = new Intent(activity, SearchPatientActivity.class);
        }
        Bundle bundle = new Bundle();
        intent.putExtra("isSelectRecord", isSelectRecord);
        // Starts the search screen for a result with request code 200, passing isSelectRecord and
        // the focused hospital.
        bundle.putSerializable("hospitalInfo", focusHospital);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 200);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openCustomRecordList() {
        Intent intent = new Intent();
        intent.setClass(activity, CustomRecordListActivity.class);
        activity.startActivity(intent);
    }

    private void openAssociatedHospital() {
        Intent intent = new Intent();
        intent.setClass(activity, AssociatedHospitalActivity.class);
        activity.startActivity(intent);
        // This screen is finished after the binding screen starts, so returning from it does not
        // land here.
        activity.finish();
    }

    /**
     * Clears both cached selection stores before a hospital switch.
     */
    private void clearSelectionState() {
        HospitalCache.clear();
        CacheStore3.clear();
    }

    /**
     * Makes the tapped patient the global focus. The patient's department name and code go into
     * the hospital's focus info; when the patient has no code, focusDepartment's code is used and
     * also written onto the patient. The hospital is then saved to HospitalCache, the patient is
     * posted through EventBus, and every activity in ActivityStack is finished.
     */
    private void selectPatient(PatientBean patientBean) {
        if (patientBean == null) {
            LogUtils.logMessage("selectPatient ---- patientBean == null");
            return;
        }
        LogUtils.logMessage("选择病人：" + patientBean.toString());
        ActionLogger.log(6, patientBean.toString());
        CacheStore3.clear();
        focusHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        if (!CommonUtil.isBlank(patientBean.getDeptNo())) {
            focusHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        } else if (focusDepartment != null && !CommonUtil.isBlank(focusDepartment.getDepCode())) {
            focusHospital.getFocusInfo().setDepartmentCode(focusDepartment.getDepCode());
            patientBean.setDeptNo(focusDepartment.getDepCode());
        }
        focusHospital.setFocusPatient(patientBean);
        focusHospital.setIsSelected(true);
        HospitalCache.saveFocusHospital(focusHospital);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patientBean);
        bundle.putBoolean("isAssociated", true);
        DataHolder dataHolder = new DataHolder(bundle);
        EventBus.getDefault().post(dataHolder);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Path for picking a patient for a record: copies the patient's department and serial number
     * into the hospital focus, returns the patient and hospital to the caller with result code
     * 200, and finishes. The global cache is left untouched.
     */
    private void selectRecordPatient(PatientBean patientBean) {
        if (patientBean == null) {
            LogUtils.logMessage("select2Record ---- patientBean == null");
            return;
        }
        focusHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        focusHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        focusHospital.getFocusPatient().setPatientSno(patientBean.getPatientSno());
        LogUtils.logMessage("选择病历病人：" + patientBean.toString());
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("selectPatient", patientBean);
        intent.putExtra("hospital", focusHospital);
        activity.setResult(200, intent);
        activity.finish();
    }

    private void onPatientClick(int position) {
        // The position indexes filteredPatients, the list the adapter displays, and not
        // allPatients.
        PatientBean patientBean = filteredPatients.get(position);
        patientBean.setPosition(position);
        if (isSelectRecord) {
            selectRecordPatient(patientBean);
        } else {
            selectPatient(patientBean);
            FeatureSwitch.setEnabled(false);
            // Caches the current department under "show_patient_department", so loadInitialData
            // and refreshPatientCount can restore it the next time this screen opens.
            CacheUtil.put(focusDepartment, "show_patient_department");
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void refreshPatients() {
        filteredPatients.clear();
        allPatients.clear();
        // Hospitals whose config asks for a forced flush ("1") pass true in loadPatients' useCache
        // position.
        boolean force = focusHospital != null && "1".equals(focusHospital.getOrganizationConfig().getGetPatientListNeedForceFlush());
        loadPatients(
                focusHospital,
                focusDepartment == null ? focusHospital == null ? "" : focusHospital.getFocusPatient().getDeptNo() : focusDepartment.getDepCode(),
                force
        );
        // Notified right away so the cleared lists show while the request runs.
        patientAdapter.notifyDataSetChanged();
        // The spinner is stopped after one second, whether or not the request has finished.
        refreshLayout.postDelayed(() -> stopRefreshing(), 1000);
    }

    /**
     * Saves the mode and installs a new wrapped adapter over the same filteredPatients: a linear
     * list, or a grid of three columns for cards.
     */
    private void setListMode(boolean listMode) {
        if (listMode) {
            CommonUtil.savePatientListType(true);
            PatientListAdapter4 listAdapter = new PatientListAdapter4(activity, filteredPatients, patientClickListener, this);
            patientAdapter = new RecyclerAdapterWrapper(listAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            viewModeView.setImageResource(R.drawable.annet_list_card);
        } else {
            CommonUtil.savePatientListType(false);
            PatientCardAdapter cardAdapter = new PatientCardAdapter(filteredPatients, patientClickListener, this);
            patientAdapter = new RecyclerAdapterWrapper(cardAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            viewModeView.setImageResource(R.drawable.annet_list_label);
        }
        recyclerView.setAdapter(patientAdapter);
        patientAdapter.notifyDataSetChanged();
    }

    private void clearDepartments() {
        if (departmentList == null) {
            return;
        }
        departmentList.clear();
        if (departmentAdapter == null) {
            return;
        }
        departmentAdapter.notifyDataSetChanged();
    }

    /**
     * The title is reset to "请选择科室" (choose a department) only once patientAdapter exists.
     */
    private void clearPatients() {
        if (filteredPatients == null) {
            return;
        }
        if (allPatients == null) {
            return;
        }
        filteredPatients.clear();
        allPatients.clear();
        if (patientAdapter == null) {
            return;
        }
        patientAdapter.notifyDataSetChanged();
        UiUtils.setTextSafe(titleView, "请选择科室");
    }

    private void dismissAssociatedPopup() {
        if (associatedPopup != null && associatedPopup.isShowing()) {
            associatedPopup.dismiss();
        }
    }

    /**
     * Checks the typed password against the hospital's CDS server for the account's data account.
     * Errors appear in red in errorView, and any message containing "55" is replaced by a
     * wrong-password prompt. A DoctorBean reply for a third-party-validated account only logs.
     * Other accounts go through checkPasswordSafety, whose success closes the associated popup and
     * opens the department popup.
     */
    private void verifyCdsPassword(final NewHospitalBean hospitalBean) {
        DialogUtil.showProgressWithText(activity, CommonUtil.getStringRes(R.string.on_identify_account));
        if (hospitalBean == null) {
            LogUtils.logMessage("hospitalBean == null");
            return;
        }

        NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
        if (config == null) {
            LogUtils.logMessage("organizationConfig == null");
            return;
        }
        String cdsIp = config.getCdsIp();
        int cdsPort = config.getCdsPort();
        final Boolean isThirdParty = config.getIsThirdPartyValidation();
        final String token = passwordInput.getText().toString();
        String dataAccount = hospitalBean.getUserDataAccount().getDataAccount();
        Boolean isNeedChangePhone = HospitalBindingEngine.getInstance().isPhoneBindingRequired(hospitalBean);

        HospitalBindingEngine.getInstance().verifyDataToken(
                dataAccount,
                token,
                cdsIp,
                cdsPort,
                true,
                isThirdParty,
                isNeedChangePhone,
                new ResponseCallBack() {

                    @Override
                    public void failCallBack(String errInfo) {
                        DialogUtil.dismissAll();
                        // View updates are posted to the UI thread with runOnUiThread.
                        activity.runOnUiThread(() -> showCdsError(errInfo));
                    }

                    private void showCdsError(String message) {
                        LogUtils.logMessage("CDS绑定失败提示" + message);
                        errorView.setTextColor(activity.getResources().getColor(R.color.common_bg_red));
                        if (!message.contains("55")) {
                            errorView.setText(message);
                        } else {
                            errorView.setText("请输入正确密码");
                        }
                    }

                    @Override
                    public void successCallBack(Object obj) {
                        DialogUtil.dismissAll();
                        if (obj instanceof DoctorBean) {
                            if (isThirdParty) {
                                LogUtils.logMessage("第三方认证，不允许绑定");
                            } else {
                                HospitalBindingEngine.getInstance().checkPasswordSafety(token, new ResponseCallBack() {

                                    @Override
                                    public void failCallBack(String errInfo) {
                                        LogUtils.logMessage(errInfo);
                                    }

                                    @Override
                                    public void successCallBack(Object obj) {
                                        LogUtils.logMessage("" + obj);
                                        activity.runOnUiThread(() -> onPasswordVerified(hospitalBean));
                                    }

                                    private void onPasswordVerified(NewHospitalBean bean) {
                                        LogUtils.logMessage("校验CDS密码成功");
                                        dismissAssociatedPopup();
                                        showDepartmentPopup(bean);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Saves the read flag "1" for the account's user and hospital, and only when the check mark
     * was ticked.
     */
    private void updateDoctorStatus(NewHospitalBean hospitalBean) {
        String userId = hospitalBean.getUserDataAccount().getUserId();
        String orgCode = hospitalBean.getOrgCode();
        if (isSelectMode) {
            HospitalEngineImpl.getInstance().saveReadDisclaimer(userId, orgCode, "1");
        }
    }

    /**
     * Sets the flag "1" on each department whose code equals focusDepartment's and "0" on all
     * others. It does nothing for an empty list or when no department is focused.
     */
    final void markCurrentDepartment() {
        if (departmentList == null || departmentList.size() < 1) {
            return;
        }
        if (focusDepartment == null) {
            return;
        }
        for (PatientDepartmentBean department : departmentList) {
            if (focusDepartment.getDepCode().equals(department.getDepCode())) {
                department.setIsCurrentDepartment("1");
            } else {
                department.setIsCurrentDepartment("0");
            }
        }
    }

    /**
     * Each toggle gets the blue background when its flag is set and the white one otherwise.
     */
    private void updateFilterButtons() {
        typeInHospitalView.setBackgroundResource(filterState.isPatentTypeInHospital() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        typeAppointmentView.setBackgroundResource((filterState.isPatentTypeAppointmentHospital()) ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

        nurseLevelOneView.setBackgroundResource(filterState.isNurseLevelOne() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        nurseLevelTwoView.setBackgroundResource(filterState.isNurseLevelTwo() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        nurseLevelThreeView.setBackgroundResource(filterState.isNurseLevelThree() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        nurseLevelSpecialView.setBackgroundResource(filterState.isNurseLevelSpecial() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

        onlyTodayView.setBackgroundResource(filterState.isOnlyTodayNew() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

        bedsideView.setBackgroundResource(filterState.isBedsidPatient() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        treatmentDoctorView.setBackgroundResource(filterState.isTreatmentDoctor() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        admittedDoctorView.setBackgroundResource(filterState.isAdmittedDoctor() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        doctorCodeView.setBackgroundResource(filterState.isDoctorCode() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

        criticalLevelOneView.setBackgroundResource(filterState.isCriticalLevel1() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        criticalLevelTwoView.setBackgroundResource(filterState.isCriticalLevel2() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        criticalLevel3View.setBackgroundResource(filterState.isCriticalLevel3() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);


        mineView.setBackgroundResource(filterState.isMine() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

        // Reset is enabled, with dark text on a white background, only while some filter is
        // selected; otherwise it turns dark with white text.
        resetView.setEnabled(filterState.isSelected());
        resetView.setTextColor(ContextCompat.getColor(activity, (filterState.isSelected()) ? R.color.common_font_dark_gray : R.color.common_font_white));
        resetView.setBackgroundResource((filterState.isSelected()) ? R.drawable.shape_white_solid_white_stroke : R.drawable.shape_dark_solid_dark_stroke);

        okView.setBackgroundResource(filterState.isSelected() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blue_solid_blue_stroke);
    }
}
