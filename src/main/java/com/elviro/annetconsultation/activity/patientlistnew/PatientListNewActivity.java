/*
 * Shows a chosen hospital's inpatients and outpatients in a tabbed pager, and lets the user switch
 * hospital, department and inpatient filters before picking a patient. The hospital comes from the
 * cache, the launching intent or a server lookup by org code. Switching it clears caches, may
 * bring up a VPN, switches the server connection and asks the presenter for departments, whose
 * callbacks fill the department popup. Choosing a department switches the connection again and
 * loads patients, which come back through the PatientListNewView callbacks into shared lists that
 * the fragments display. currentHospital, currentTabIndex and filterState are shared between the
 * activity and its inner popup controller.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.DepartmentAdapter;
import com.elviro.annetconsultation.adapter.HospitalAdapter;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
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
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.fragment.patientlist.PatientListNewFragment;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.request.CacheStore3;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FeatureSwitch;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter reports results back through the PatientListNewView methods below
 * (showPatientList, showPatients, showDepartments, showHospitals and their error forms). Each of
 * them dismisses the progress dialog that the matching request opened.
 */
public class PatientListNewActivity extends MVPBaseActivity<PatientListNewView, PatientListNewPresenter>
        implements PatientListNewView {
    private View rootView;
    private TextView departmentTitleView;
    private ImageView viewModeButton;
    private ImageView filterButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Holds the filter toggles for the life of the activity. The filter popup flips them one by
     * one; only filterPatients reads them. Toggles stay set after the popup is cancelled, so they
     * apply again on the next inpatient load, because showPatientList calls filterPatients.
     */
    private final FilterPatientBean filterState = new FilterPatientBean();
    /**
     * Index 0 is inpatient and 1 outpatient; setupTabsWithHospital reuses these two.
     */
    private final List<PatientListNewFragment> fragments = new ArrayList<>();
    /**
     * Created in onCreate before any view work. The activity reads its hospitalList and
     * hospitalAdapter fields directly in showHospitals and showHospitalsError.
     */
    HospitalPopupController popupController;
    /**
     * The hospital that every load, connection switch and patient selection acts on. It stays null
     * until it is read from HospitalCache, from the "hospital" intent extra, found by org code, or
     * set when a hospital choice is confirmed.
     */
    private NewHospitalBean currentHospital;
    /**
     * Snapshot of the cached hospital and patient taken in onCreate before anything can change the
     * cache; finish() uses it to restore them if the user leaves without picking a patient.
     */
    private NewHospitalBean originalHospital;
    private PatientBean originalPatient;
    /**
     * One department selection per tab. Its dep code is sent with every patient load for that tab,
     * and updateDepartmentCurrentFlags uses it to mark the matching entry in the popup.
     */
    private PatientDepartmentBean selectedInpatientDepartment;
    private PatientDepartmentBean selectedOutpatientDepartment;
    /**
     * Not final because showPatients replaces the reference with the presenter's list instead of
     * copying into it.
     */
    private List<PatientBean> outpatientPatients = new ArrayList<>();
    /**
     * inpatientPatients is the filtered view shown in the inpatient tab. inpatientAllPatients is
     * the unfiltered source that filterPatients rebuilds it from, so changing filters never needs
     * a reload.
     */
    private final List<PatientBean> inpatientPatients = new ArrayList<>();
    private final List<PatientBean> inpatientAllPatients = new ArrayList<>();

    /**
     * Set from the "isSelectRecord" extra. When true, tapping a patient returns it to the caller
     * as a result instead of making it the focus patient.
     */
    private boolean selectRecordMode = false;
    /**
     * Set from the "isBindHospital" extra. It makes refreshHospitalList skip showing the hospital
     * popup one time, then resets itself.
     */
    private boolean bindHospitalMode;
    /**
     * 0 is the inpatient tab and 1 the outpatient tab. Several load paths branch on "index 1 and
     * the pager has more than one page", because in single-page mode the only page is the
     * inpatient one.
     */
    private int currentTabIndex = 0;
    /**
     * Lets scrollToFocusPatient act only on the first inpatient result.
     */
    private boolean firstPatientLoad = true;

    /**
     * Hides the filter button only on the outpatient tab of a two-page pager, since filters apply
     * to inpatients only. With a single page the index is 0 and the button stays visible. It then
     * refreshes the title count for the current tab.
     */
    private void updateFilterVisibility() {
        boolean isInpatientTab = currentTabIndex == 0;
        if (!isInpatientTab && viewPager.getAdapter().getCount() > 1) {
            filterButton.setVisibility(View.INVISIBLE);
        } else {
            filterButton.setVisibility(View.VISIBLE);
        }
        updatePatientCount();
        // Checked last so that, for this one app name, the button is removed from layout (GONE)
        // whatever the tab logic above decided.
        if (CCPApplication.getAppName().equals("中山移动医生")) {
            filterButton.setVisibility(View.GONE);
        }
    }

    /**
     * The mode is persisted first, so the stored value matches what onViewModeClick toggles next
     * time. It is then applied to every fragment.
     */
    private void setViewMode(boolean cardMode) {
        // Storing the mode comes first because onViewModeClick derives the next mode by negating
        // the stored value, not the icon.
        CommonUtil.savePatientListType(cardMode);
        viewModeButton.setImageResource(cardMode ? R.drawable.annet_list_card : R.drawable.annet_list_label);
        for (int i = 0; i < fragments.size(); i++) {
            PatientListNewFragment fragment = this.fragments.get(i);
            fragment.setListMode(cardMode);
        }

    }

    /**
     * Called before every hospital switch so that no cached data from the previous hospital is
     * carried over.
     */
    private void clearSessionCache() {
        HospitalCache.clear();
        CacheStore3.clear();
    }

    /**
     * Clears only the active tab's lists and pushes the empty list to that tab's fragment, so the
     * other tab keeps its data until it is reloaded.
     */
    private void clearPatientLists() {
        if (currentTabIndex == 0) {
            if (inpatientPatients == null) return;
            if (inpatientAllPatients == null) return;
            inpatientPatients.clear();
            inpatientAllPatients.clear();
            fragments.get(0).setPatients(inpatientPatients);
        } else {
            outpatientPatients.clear();
            fragments.get(1).setPatients(outpatientPatients);
        }
    }

    /**
     * The filter popup does nothing useful without a hospital, so the tap is ignored until one is
     * set.
     */
    private void showFilterPopup() {
        if (currentHospital == null) return;
        popupController.showFilterPopupWindow();
    }

    /**
     * Moves the long-lived server connection to newHospital, then asks the presenter for that
     * hospital's departments. The progress dialog opened here is closed on failure here, and on
     * success by showDepartments or showDepartmentsError.
     */
    private void switchHospitalConnection(NewHospitalBean newHospital) {
        if (newHospital == null) {
            String errInfo = "获取医院科室信息，医院对象不能为空！";
            LogUtils.logMessage(errInfo);
            return;
        }
        // A success response that is not a String does nothing, so the progress dialog then stays
        // open.
        ResponseCallBack callBack = new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                errInfo = "长连接切换失败，请重新选择科室：" + errInfo;
                LogUtils.logMessage(errInfo);
                ToastUtils.show("长连接切换失败，请重新选择科室");
                DialogUtil.dismissProgress();
            }

            @Override
            public void successCallBack(Object response) {
                if (response instanceof String) {
                    LogUtils.logMessage("切换科室长连接：" + response);
                    // The flag is false only when the outpatient tab of a two-page pager is
                    // active, and true otherwise, including every single-page case.
                    presenter.loadDepartments(newHospital, currentTabIndex == 1 && viewPager.getAdapter().getCount() > 1 ? false : true);
                }
            }
        };
        DialogUtil.showProgress(PatientListNewActivity.this, "正在加载科室列表，请稍后！");
        PdfDownloader.switchConnection(newHospital, callBack);
    }

    /**
     * Fetches every data account the user has, then takes the one whose org code matches. When
     * more than one matches, the last match in the list wins. Without a match currentHospital
     * stays null and only the progress dialog is closed.
     */
    private void loadHospitalByCode(String orgCode) {
        if (CommonUtil.isBlank(orgCode)) {
            String errInfo = "医院机构编码不能为空！";
            LogUtils.logMessage(errInfo);
            return;
        }

        DialogUtil.showProgress(PatientListNewActivity.this, "正在加载医院数据，请稍后！");
        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                DialogUtil.dismissProgress();
                errInfo = "获取医院列表 errInfo：" + errInfo;
                LogUtils.logMessage(errInfo);
            }

            @Override
            public void successCallBack(Object response) {
                if (response instanceof List) {
                    List<NewHospitalBean> list = (List<NewHospitalBean>) response;
                    if (list.size() > 0) {
                        for (NewHospitalBean hospitalBean : list) {
                            if (orgCode.equals(hospitalBean.getOrgCode())) {
                                currentHospital = hospitalBean;
                            }
                        }
                    }
                    // Callers only reach this when currentHospital was null, so non-null here
                    // means the lookup found the hospital. It is then switched to exactly as if
                    // the user had picked it.
                    if (currentHospital != null) {
                        clearSessionCache();
                        switchHospital(currentHospital);
                    }
                }
                DialogUtil.dismissProgress();
            }
        });
    }

    /**
     * Patient load for a department code. It first switches the connection to the hospital, then
     * picks the presenter call by tab. Invalid input closes any progress dialog the caller opened,
     * because no callback will run to close it.
     */
    private void loadPatientList2(NewHospitalBean newHospitalBean, String currentDepName) {
        if (newHospitalBean == null) {
            String err = "医院信息不能为空！";
            LogUtils.logMessage(err);
            DialogUtil.dismissProgress();
            return;
        }

        if (CommonUtil.isBlank(currentDepName)) {
            String err = "科室信息不能为空";
            LogUtils.logMessage(err);
            DialogUtil.dismissProgress();
            return;
        }

        ResponseCallBack callBack = new ResponseCallBack() {
            @Override
            public void failCallBack(String err) {
                DialogUtil.dismissProgress();
                err = "获取病人列表，切换长连接失败" + err;
                LogUtils.logMessage(err);
            }

            @Override
            public void successCallBack(Object response) {
                // Outpatient tab of a two-page pager goes to loadPatients (answered by
                // showPatients), everything else to loadPatientList (answered by showPatientList).
                // The success response itself is ignored.
                if (currentTabIndex == 1 && viewPager.getAdapter().getCount() > 1) {
                    presenter.loadPatients(newHospitalBean, currentDepName);
                } else {
                    presenter.loadPatientList(newHospitalBean, currentDepName);
                }
            }
        };
        PdfDownloader.switchConnection(newHospitalBean, callBack);
    }

    /**
     * Needs at least two fragments, which initTabs creates. Each refresh listener reloads its own
     * tab, and each position listener maps a tapped row back to that tab's patient list.
     */
    private void bindFragmentCallbacks() {
        PatientListNewFragment inFragment = fragments.get(0);
        inFragment.setRefreshListener(() -> this.loadInpatientsForFragment(inFragment));

        PatientListNewFragment outFragment = fragments.get(1);
        outFragment.setRefreshListener(() -> loadOutpatientsForFragment(outFragment));

        // A third fragment is handled if present. Its refresh just stops the
        // spinner and its item clicks are ignored.
        if (fragments.size() > 2) {
            PatientListNewFragment shopHoldFragment = fragments.get(2);
            shopHoldFragment.setRefreshListener(() -> refreshFragment(shopHoldFragment));
            shopHoldFragment.setPositionListener(position -> {
            });
        }

        inFragment.setPositionListener(
                position -> onInpatientItemClick(position)
        );
        outFragment.setPositionListener(
                position -> onOutpatientItemClick(position)
        );

    }

        /**
         * Finds the views that later code keeps in fields and wires each header control to its
         * click handler. It must run before initTabs, which needs tabLayout and viewPager.
         */
        private void initViews() {
            rootView = findViewById(R.id.root_view);

            ImageView backButton = findViewById(R.id.iv_back);
            backButton.setOnClickListener(this::onBackClick);

            View hospitalButton = findViewById(R.id.iv_more);
            hospitalButton.setOnClickListener(this::onMoreClick);

            View departmentButton = findViewById(R.id.ll_select_more_department);
            departmentButton.setOnClickListener(this::onDepartmentClick);

            departmentTitleView = findViewById(R.id.tv_select_department);

            viewModeButton = findViewById(R.id.iv_change_patient_view_mode);
            viewModeButton.setOnClickListener(this::onViewModeClick);

            LinearLayout searchButton = findViewById(R.id.ll_search_patient);
            searchButton.setOnClickListener(this::onSearchClick);

            filterButton = findViewById(R.id.iv_filter_patient);
            filterButton.setOnClickListener(this::onFilterClick);
            if (CCPApplication.getAppName().equals("中山移动医生")) {
                filterButton.setVisibility(View.GONE);
            }

            tabLayout = findViewById(R.id.tl_search_tab);
            viewPager = findViewById(R.id.vp_patient_list);
        }

        /**
         * Creates the two fragments and keeps them in the field list, where index 0 is inpatient
         * and index 1 is outpatient. The adapter is built only if none exists yet. Keeping two
         * offscreen pages keeps both fragments alive while swiping.
         */
        private void initTabs() {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            // Local list that shadows the field; this.fragments below is the field.
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(PatientListNewFragment.newInstance());
            fragments.add(PatientListNewFragment.newInstance());
            for (Fragment fragment : fragments) {
                this.fragments.add((PatientListNewFragment) fragment);
            }
            List<String> tabTitles = new ArrayList<>();
            tabTitles.add("在院");
            tabTitles.add("门诊");

            if (pagerAdapter == null) {
                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
            }
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // currentTabIndex was already set in onCreate from the cached patient's treat type, so
            // the pager opens on that patient's tab.
            viewPager.setCurrentItem(currentTabIndex);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentTabIndex in step with the pager, because department selection,
                    // loads and counts all branch on it.
                    currentTabIndex = position;
                    updateFilterVisibility();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        private void showLoadingPatients() {
            String errInfo = "正在加载病人列表，请稍后！";
            DialogUtil.showProgress(PatientListNewActivity.this, errInfo);
        }

        /**
         * Runs 500 ms after onCreate through loadInitialHospital. Intent extras may replace
         * currentHospital first. refreshHospitalList(true) opens the hospital popup only when
         * there is still no hospital. The load then restores the tab the cached patient belongs
         * to.
         */
        private void loadPatients() {
            readIntentExtras();
            refreshHospitalList(true);

            PatientBean patientBean = HospitalCache.getPatient();
            // Treat type "1" is the same value onCreate maps to the outpatient tab. The outpatient
            // department is read back from the cache key that onDepartmentSelected writes for that
            // tab.
            if (patientBean != null && "1".equals(patientBean.getTreatType())) {
                Object cached = CacheUtil.read("show_patient_department_out");
                if (cached instanceof PatientDepartmentBean) {
                    selectedOutpatientDepartment = (PatientDepartmentBean) cached;
                    filterPatients();
                    loadPatientList2(currentHospital,
                            selectedOutpatientDepartment != null ? selectedOutpatientDepartment.getDepCode() : "");
                } else {
                    DialogUtil.dismissProgress();
                }
            } else {
                // Inpatient path: uses the focus patient's department number. With no hospital or
                // no focus patient the code is "", which loadPatientList2 rejects after logging.
                loadPatientList2(currentHospital,
                        currentHospital != null && currentHospital.getFocusPatient() != null ? currentHospital.getFocusPatient().getDeptNo() : "");
            }
        }

    /**
     * Position indexes the filtered list the fragment shows, not inpatientAllPatients. A position
     * past the end is ignored.
     */
    private void onInpatientItemClick(int position) {
        if (inpatientPatients != null && position < inpatientPatients.size()) {
            PatientBean selected = inpatientPatients.get(position);
            if (selectRecordMode) {
                selectRecordPatient(selected);
            } else {
                selectPatient(selected);
            }
        }
    }

    /**
     * Same dispatch as the inpatient click, applied to outpatientPatients.
     */
    private void onOutpatientItemClick(int position) {
        if (outpatientPatients != null && position < outpatientPatients.size()) {
            PatientBean selected = outpatientPatients.get(position);
            if (selectRecordMode) {
                selectRecordPatient(selected);
            } else {
                selectPatient(selected);
            }
        }
    }

    /**
     * Pull-to-refresh for the inpatient tab. The lists are emptied first, and the fragment is
     * pointed at the empty unfiltered list until showPatientList fills it after the asynchronous
     * load.
     */
    private void loadInpatientsForFragment(PatientListNewFragment inFragment) {
        inpatientPatients.clear();
        inpatientAllPatients.clear();
        loadPatientList2(currentHospital,
                selectedInpatientDepartment != null ? selectedInpatientDepartment.getDepCode() : "");
        inFragment.setPatients(inpatientAllPatients);
    }

    /**
     * Unlike loadPatientList2, this calls the presenter directly without switching the connection
     * first. It uses "" when no outpatient department has been chosen.
     */
    private void loadOutpatientsForFragment(PatientListNewFragment outFragment) {
        outpatientPatients.clear();
        outFragment.setPatients(outpatientPatients);
        presenter.loadPatients(currentHospital,
                selectedOutpatientDepartment != null ? selectedOutpatientDepartment.getDepCode() : "");
    }

    /**
     * Nothing is reloaded for the third tab; the spinner is just hidden after 1000 ms.
     */
    private void refreshFragment(PatientListNewFragment fragment) {
        rootView.postDelayed(fragment::hideRefreshing, 1000L);
    }

    private void onBackClick(View view) {
        finish();
    }
    /**
     * Passing false means the hospital popup opens even when a hospital is already set, unless
     * bindHospitalMode is still pending.
     */
    private void onMoreClick(View view) {
        refreshHospitalList(false);
    }
    private void onDepartmentClick(View view) {
        // Reuses saveHospital, which opens the department popup, caches the hospital and reloads
        // its departments. It does nothing when no hospital is set.
        saveHospital(currentHospital);
    }
    private void onViewModeClick(View view) {
        // Reads the stored mode and negates it, e.g. stored true gives setViewMode(false), which
        // then stores false.
        boolean currentMode = !CommonUtil.isPatientListType();
        setViewMode(currentMode);
    }
    private void onSearchClick(View view) {
        openSearchPatient();
    }
    private void onFilterClick(View view) {
        showFilterPopup();
    }
    /**
     * A "hospital" extra replaces the cached hospital. An org code is looked up only when there is
     * still no hospital, so an explicit hospital wins over an org code.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        selectRecordMode = intent.getBooleanExtra("isSelectRecord", false);
        bindHospitalMode = intent.getBooleanExtra("isBindHospital", false);
        NewHospitalBean intentHospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        if (intentHospital != null) {
            currentHospital = intentHospital;
        }
        // A hospital whose data account is "meeting" is connected right away, without the usual
        // selection flow.
        if (currentHospital != null && "meeting".equals(currentHospital.getUserDataAccount().getDataAccount())) {
            connectHospital(currentHospital);
        }
        String orgCode = intent.getStringExtra("orgCode");
        if (currentHospital == null && !CommonUtil.isBlank(orgCode)) {
            loadHospitalByCode(orgCode);
        }
    }

    /**
     * Rebuilds the pager after a hospital connects. It shows two pages only when both outpatient
     * config flags are "1"; otherwise it shows a single inpatient page, forces tab 0 and hides the
     * tab indicator. The same fragment instances are reused, so index 0 stays inpatient.
     */
    private void setupTabsWithHospital() {
        if (currentHospital != null) {
            List<Fragment> fragments = new ArrayList<>();
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            fragments.add(this.fragments.get(0));
            NewHospitalBean.OrganizationConfigBean organizationConfig = currentHospital.getOrganizationConfig();
            List<String> tabTitles = new ArrayList<>();
            if (organizationConfig != null && "1".equals(organizationConfig.getIsOutpatientData()) && "1".equals(organizationConfig.getOpenOutpatientList())) {
                fragments.add(this.fragments.get(1));
                tabTitles.add("住院");
                tabTitles.add("门诊");
                tabLayout.setSelectedTabIndicatorHeight(10);
                viewPager.setOffscreenPageLimit(1);
            } else {
                tabTitles.add("在院病人");
                viewPager.setOffscreenPageLimit(1);
                currentTabIndex = 0;
                tabLayout.setSelectedTabIndicatorHeight(0);
            }
            // initTabs always creates pagerAdapter first, so this replaces it with one built from
            // the new page list.
            if (pagerAdapter != null) {
                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(currentTabIndex);
            // Each call adds a further page listener; they all write the same currentTabIndex.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    currentTabIndex = position;
                    updateFilterVisibility();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
    /**
     * Scrolls the inpatient list to the hospital's focus patient, matched by patient number, on
     * the first inpatient result only. The flag flips even when this call then returns early, so a
     * later, fuller list is not scrolled.
     */
    private void scrollToFocusPatient() {
        if (firstPatientLoad) {
            firstPatientLoad = false;
        } else {
            return;
        }

        if (currentHospital == null || currentHospital.getFocusPatient() == null || inpatientPatients.size() <= 0) {
            return;
        }
        String focusPtNo = currentHospital.getFocusPatient().getPatientNo();
        if (focusPtNo == null) {
            return;
        }
        // Searches the filtered list, so a focus patient hidden by the active filters is not found
        // and no scroll happens.
        for (int i = 0; i < inpatientPatients.size(); i++) {
            String ptNo = inpatientPatients.get(i).getPatientNo();
            if (focusPtNo.equals(ptNo)) {
                PatientListNewFragment inpatientFragment = fragments.get(0);
                inpatientFragment.scrollToPosition(i);
                break;
            }
        }
    }
    /**
     * Opens patient search with the current hospital and record mode. Request code 200 is what
     * onActivityResult checks before passing the chosen patient on to this activity's caller.
     */
    private void openSearchPatient() {
        Intent intent;
        if (currentHospital != null
                && ("12440000455350680K".equals(currentHospital.getOrgCode())
                || "455942045W".equals(currentHospital.getOrgCode()))) {
            intent = new Intent(this, SearchPatientActivity.class);
        } else {
            intent = new Intent(this, SearchPatientActivity.class);
        }
        Bundle bundle = new Bundle();
        intent.putExtra("isSelectRecord", selectRecordMode);
        bundle.putSerializable("hospitalInfo", currentHospital);
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Record-mode pick. It writes the patient's department and serial number into
     * currentHospital's focus objects in place, then returns the patient and hospital to the
     * caller with result code 200 and closes.
     */
    private void selectRecordPatient(PatientBean patientBean) {
        if (patientBean == null) {
            LogUtils.logMessage("select2Record ---- patientBean == null");
            return;
        }

        currentHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        currentHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        currentHospital.getFocusPatient().setPatientSno(patientBean.getPatientSno());
        LogUtils.logMessage("选择病历病人：" + patientBean.toString());
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("selectPatient", patientBean);
        intent.putExtra("hospital", currentHospital);
        setResult(200, intent);
        finish();
    }
    /**
     * Call order matters: the department popup is shown first so its adapter exists before the
     * connection switch leads to updateDepartments. The hospital is cached before that switch
     * starts.
     */
    private void saveHospital(NewHospitalBean newHospital) {
        if (newHospital == null) {
            return;
        }

        popupController.showDepartmentPopup(newHospital);
        HospitalCache.saveHospital(newHospital);
        switchHospitalConnection(newHospital);
    }

    /**
     * afterCreate is true only for the startup call from loadPatients, where an already known
     * hospital means no popup is needed. The list fills asynchronously through showHospitals or
     * showHospitalsError.
     */
    private void refreshHospitalList(boolean afterCreate) {
        if (afterCreate && currentHospital != null) {
            return;
        }
        // Consumes the bind-hospital flag: this one call is skipped, and later calls show the
        // popup.
        if (bindHospitalMode) {
            bindHospitalMode = false;
            return;
        }
        popupController.showHospitalPopup();
        DialogUtil.showProgress(PatientListNewActivity.this, "正在加载医院列表，请稍后！");
        presenter.loadHospitals();
    }


    /**
     * Normal pick. It makes the patient the hospital's focus patient, marks the hospital selected,
     * caches it, and broadcasts the patient with isAssociated=true over EventBus. It then finishes
     * every activity in the stack.
     */
    private void selectPatient(PatientBean patientBean) {
        if (patientBean == null) {
            LogUtils.logMessage("selectPatient ---- patientBean == null");
            return;
        }
        LogUtils.logMessage("选择病人：" + patientBean.toString());
        ActionLogger.log(6, patientBean.toString());
        // CacheStore3 is cleared before the new focus patient is stored, so data held for the
        // previous patient is dropped.
        CacheStore3.clear();
        currentHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        currentHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        currentHospital.setFocusPatient(patientBean);
        currentHospital.setIsSelected(true);
        HospitalCache.saveHospital(currentHospital);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patientBean);
        bundle.putBoolean("isAssociated", true);
        EventBus.getDefault().post(new DataHolder(bundle));
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Switches the connection to the hospital and, on success, closes the hospital popup, opens
     * the department popup through saveHospital (which switches the connection once more and loads
     * departments) and rebuilds the tabs for the hospital's config.
     */
    private void connectHospital(NewHospitalBean connectHospitalBean) {
        DialogUtil.showProgress(PatientListNewActivity.this, "正在加载医院数据，请稍后！");
        if (connectHospitalBean == null) {
            String errInfo = "医院信息不能为空";
            LogUtils.logMessage(errInfo);
            return;
        }
        ResponseCallBack callBack = new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                errInfo = "长连接切换失败，请重新选择医院：" + errInfo;
                LogUtils.logMessage(errInfo);
                ToastUtils.show("长连接切换失败，请重新选择医院");
                DialogUtil.dismissProgress();
            }

            @Override
            public void successCallBack(Object response) {
                if (response instanceof String) {
                    LogUtils.logMessage((String) response);
                }
                ActionLogger.log(4, connectHospitalBean.toString());
                popupController.dismissHospitalPopup();
                saveHospital(connectHospitalBean);
                DialogUtil.dismissProgress();
                // Tabs are rebuilt only after saveHospital has started the department load, so the
                // outpatient page appears or disappears according to the newly connected hospital.
                setupTabsWithHospital();
            }
        };
        PdfDownloader.switchConnection(connectHospitalBean, callBack);
    }

    // 按护理等级和医生筛选在院病人
    private void filterPatients() {
        // Nursing levels combine with OR: a patient is kept when its grade ("0" special, "1"–"3")
        // matches any selected level. When no level is selected, every patient passes this stage,
        // including ones with other or null grades. E.g. levels 1 and 2 selected, grades 1, 2, 3,
        // null: only the first two are kept.
        boolean filterIcuLevelOne = filterState.isNurseLevelOne();
        boolean filterIcuLevelTwo = filterState.isNurseLevelTwo();
        boolean filterIcuLevelThree = filterState.isNurseLevelThree();
        boolean filterIcuLevelSpecial = filterState.isNurseLevelSpecial();
        boolean isOnlyTodayNew = filterState.isOnlyTodayNew();
        boolean isBedsidPatient = filterState.isBedsidPatient();
        boolean isTreatmentDoctor = filterState.isTreatmentDoctor();
        boolean isDoctorCode = filterState.isDoctorCode();
        List<PatientBean> filterPatientList = new ArrayList<>();
        for (PatientBean oneInPatientBean : inpatientAllPatients) {
            String level = oneInPatientBean.getNursingGrade();
            if (filterIcuLevelSpecial && "0".equals(level)) {
                filterPatientList.add(oneInPatientBean);
            } else if (filterIcuLevelOne && "1".equals(level)) {
                filterPatientList.add(oneInPatientBean);
            } else if (filterIcuLevelTwo && "2".equals(level)) {
                filterPatientList.add(oneInPatientBean);
            } else if (filterIcuLevelThree && "3".equals(level)) {
                filterPatientList.add(oneInPatientBean);
            } else if (!filterIcuLevelSpecial && !filterIcuLevelOne && !filterIcuLevelTwo && !filterIcuLevelThree) {
                filterPatientList.add(oneInPatientBean);
            }
        }
        // The remaining toggles each narrow the list further (AND). Only-today-new keeps patients
        // whose OnHospitalDays is exactly "1", so "1", "5", null keep just the first.
        if (isOnlyTodayNew) {
            Iterator<PatientBean> newPatientIterator = filterPatientList.iterator();
            while (newPatientIterator.hasNext()) {
                PatientBean oneInPatientBean = newPatientIterator.next();
                if (!"1".equals(oneInPatientBean.getOnHospitalDays())) {
                    newPatientIterator.remove();
                }
            }
        }
        // Bedside, treatment-doctor and doctor-code each keep only patients whose matching doctor
        // field equals the logged-in data account. Turning on two of them keeps only patients
        // where both fields match.
        if (isBedsidPatient) {
            Iterator<PatientBean> bedsideIterator = filterPatientList.iterator();
            while (bedsideIterator.hasNext()) {
                PatientBean oneInPatientBean = bedsideIterator.next();
                String errInfo = "DataAccount: " + UserSession.getDataAccount()
                        + "||管床医生：" + oneInPatientBean.getBedDoctor();
                LogUtils.logMessage(errInfo);
                if (!UserSession.getDataAccount().equals(oneInPatientBean.getBedDoctor())) {
                    bedsideIterator.remove();
                }
            }
        }
        if (isTreatmentDoctor) {
            Iterator<PatientBean> treatmentDoctorIterator = filterPatientList.iterator();
            while (treatmentDoctorIterator.hasNext()) {
                PatientBean oneInPatientBean = treatmentDoctorIterator.next();
                String errInfo = "DataAccount: " + UserSession.getDataAccount()
                        + "||主管医生：" + oneInPatientBean.getTreatmentDoctor();
                LogUtils.logMessage(errInfo);
                if (!UserSession.getDataAccount().equals(oneInPatientBean.getTreatmentDoctor())) {
                    treatmentDoctorIterator.remove();
                }
            }
        }
        if (isDoctorCode) {
            Iterator<PatientBean> treatmentDoctorIterator = filterPatientList.iterator();
            while (treatmentDoctorIterator.hasNext()) {
                PatientBean oneInPatientBean = treatmentDoctorIterator.next();
                String errInfo = "DataAccount: " + UserSession.getDataAccount()
                        + " || 主治医生：" + oneInPatientBean.getDoctorCode();
                LogUtils.logMessage(errInfo);
                if (!UserSession.getDataAccount().equals(oneInPatientBean.getDoctorCode())) {
                    treatmentDoctorIterator.remove();
                }
            }
        }
        // The result is copied into the existing list rather than assigned, so the fragment's
        // reference to inpatientPatients stays valid. inpatientAllPatients is left untouched, so
        // later filter changes can start from the full set.
        inpatientPatients.clear();
        inpatientPatients.addAll(filterPatientList);

        updatePatientCount();
        fragments.get(0).setPatients(inpatientPatients);
    }

    /**
     * Entry point for other screens. This activity is used only when the hospital has both
     * outpatient config flags set to "1". Otherwise, and when the hospital is null,
     * PatientListActivity is used. It returns quietly on a null context.
     */
    public static void launch(Context context, NewHospitalBean hospitalBean, boolean isBindHospital) {
        if (context == null) return;
        final Intent intent;
        if (hospitalBean != null) {
            NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
            if (config != null && "1".equals(config.getIsOutpatientData()) && "1".equals(config.getOpenOutpatientList())) {
                intent = new Intent(context, PatientListNewActivity.class);
            } else {
                intent = new Intent(context, PatientListActivity.class);
            }
            intent.putExtra("hospital", hospitalBean);
            intent.putExtra("orgCode", hospitalBean.getOrgCode());
        } else {
            intent = new Intent(context, PatientListActivity.class);
        }
        intent.putExtra("isBindHospital", isBindHospital);
        context.startActivity(intent);
    }

    private void updatePatientCount() {
        int count = 0;
        if (currentTabIndex == 0) {
            if (inpatientAllPatients != null) {
                count = inpatientAllPatients.size();
            }
        } else {
            if (outpatientPatients != null) {
                count = outpatientPatients.size();
            }
        }
        String text = "";

        if (currentTabIndex == 0) {
            if (inpatientAllPatients != null && inpatientAllPatients.size() > 0) {
                text = inpatientAllPatients.get(0).getDeptName() + "　　" + count;
            }
        } else {
            if (outpatientPatients != null && outpatientPatients.size() > 0) {
                text = outpatientPatients.get(0).getDeptName() + "　　" + count;
            }
        }
        UiUtils.setTextSafe(departmentTitleView, CommonUtil.cleanText(text));
    }

    /**
     * Resets everything tied to the previous hospital: current-tab lists, departments, search
     * history and feature switches. A hospital without config stops after those resets, with a
     * toast.
     */
    private void switchHospital(NewHospitalBean hospitalBean) {
        clearPatientLists();
        popupController.clearDepartments();
        com.elviro.annetconsultation.tools.SearchPatientHistoryManage.clearAllData();
        FeatureSwitch.reset();
        hospitalBean.setIsSelected(true);
        NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
        if (config == null) {
            ToastUtils.show("当前选择医院配置信息为空！");
            return;
        }
        // VPN hospitals connect asynchronously, and onVPNCallBack then calls
        // connectHospital(currentHospital). Callers must therefore set currentHospital to this
        // hospital first, which loadHospitalByCode and onHospitalConfirm both do.
        if (config.getIsVpn()) {
            LogUtils.logMessage("切换医院VPN：" + config.getVpnIp());
            SangforVPNConfig vpnSetting = SangforVPNConfig.builder()
                    .ip(config.getVpnIp())
                    .port(config.getVpnPort())
                    .userName(config.getVpnUsername())
                    .password(config.getVpnPassword())
                    .build();
            VpnManager.getInstance().connect(PatientListNewActivity.this, vpnSetting);
        } else {
            VpnManager.getInstance().disconnect();
            connectHospital(hospitalBean);
        }
    }

    /**
     * Outpatient load failure: only the outpatient fragment's spinner is stopped, and its list is
     * left as it was.
     */
    @Override
    public void onPatientsLoadFailed() {
        DialogUtil.dismissProgress();
        fragments.get(1).hideRefreshing();
        updatePatientCount();
    }

    /**
     * Progress is posted to rootView so it shows after the view is attached. The cached hospital
     * is read right away, so the check at the end of onCreate sees it. The rest of the startup
     * load runs 500 ms later.
     */
    public void loadInitialHospital() {
        rootView.post(this::showLoadingPatients);
        currentHospital = HospitalCache.getHospital();
        new Handler().postDelayed(PatientListNewActivity.this::loadPatients, 500L);
    }

    /**
     * Inpatient result. Both lists are refilled, then filterPatients rebuilds inpatientPatients
     * from the full list under the current filters, so the direct copy into inpatientPatients is
     * replaced. It then scrolls to the focus patient once.
     */
    @Override
    public void showPatientList(List<PatientBean> result) {
        inpatientPatients.clear();
        inpatientAllPatients.clear();
        if (result.size() > 0) {
            inpatientPatients.addAll(result);
            inpatientAllPatients.addAll(result);
        }
        filterPatients();
        fragments.get(0).hideRefreshing();
        scrollToFocusPatient();
        DialogUtil.dismissProgress();
        fragments.get(0).hideRefreshing();
        updatePatientCount();
    }

    /**
     * Empties the hospital popup's list so stale hospitals are not shown after a failed load.
     */
    @Override
    public void showHospitalsError(String errInfo) {
        DialogUtil.dismissProgress();
        errInfo = "获取医院列表 errInfo：" + errInfo;
        LogUtils.logMessage(errInfo);
        popupController.hospitalList.clear();
        popupController.hospitalAdapter.notifyDataSetChanged();
    }

    /**
     * The fragment gets the presenter's own list object, which outpatientPatients now refers to,
     * so later clears on outpatientPatients act on it.
     */
    @Override
    public void showPatients(List<PatientBean> result) {
        DialogUtil.dismissProgress();
        outpatientPatients = result;
        fragments.get(1).setPatients(outpatientPatients);
        fragments.get(1).hideRefreshing();
        updatePatientCount();
    }

    /**
     * Empties the department popup first, then reacts by message: "account has been unbound" swaps
     * the department popup for the re-association popup, a wrong-account-or-password message is
     * shown as is, and anything else gets a generic server timeout alert.
     */
    @Override
    public void showDepartmentsError(String errInfo, NewHospitalBean newHospitalBean) {
        LogUtils.logMessage("获取科室列表 errInfo：" + errInfo);
        popupController.updateDepartments(null, newHospitalBean);
        if ("当前账号已经被解绑".equals(errInfo)) {
            popupController.dismissDepartmentPopup();
            popupController.showAssociatedPopup(newHospitalBean);
        } else if ("账号或密码错误，请重新关联".equals(errInfo)) {
            DialogUtil.showAlert(PatientListNewActivity.this, "提示", errInfo);
        } else {
            DialogUtil.showAlert(PatientListNewActivity.this, "提示", CommonUtil.getStringRes(R.string.server_outtime_err));
        }

        DialogUtil.dismissProgress();
    }

    @Override
    public void showDepartments(List<PatientDepartmentBean> result, NewHospitalBean currentHospitalBean) {
        popupController.updateDepartments(result, currentHospitalBean);
        DialogUtil.dismissProgress();
    }

    /**
     * Inpatient load failure. Both lists are emptied and pushed to the fragment so no patients
     * from the previous department remain visible.
     */
    @Override
    public void showError(String errInfo) {
        DialogUtil.dismissProgress();
        fragments.get(0).hideRefreshing();
        errInfo = "加载病人列表 errInfo：" + errInfo;
        LogUtils.logMessage(errInfo);
        inpatientPatients.clear();
        inpatientAllPatients.clear();
        filterPatients();
        fragments.get(0).setPatients(inpatientPatients);
        fragments.get(0).hideRefreshing();
        updatePatientCount();
    }

    /**
     * Restores the session if the user leaves after switching hospital without choosing a patient.
     * E.g. opened with A, switched to B, no cached patient: A is cached again and its original
     * patient is rebroadcast. Every exit through finish(), including result returns, passes
     * through this check.
     */
    @Override
    public void finish() {
        if (originalHospital != null) {
            NewHospitalBean currentHospital2 = HospitalCache.getHospital();
            if (!originalHospital.equals(currentHospital2) && HospitalCache.getPatient() == null) {
                HospitalCache.saveHospital(originalHospital);
                if (originalPatient != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PATIENT", originalPatient);
                    bundle.putBoolean("isAssociated", true);
                    EventBus.getDefault().post(new DataHolder(bundle));
                }
            }
        }
        super.finish();
    }

    /**
     * Fills the shared hospitalList in place and hands it to the adapter. An empty result leaves
     * the list empty, and the popup then shows its empty view.
     */
    @Override
    public void showHospitals(List<NewHospitalBean> result) {
        this.popupController.hospitalList.clear();
        if (result.size() > 0) {
            this.popupController.hospitalList.addAll(result);
        }
        HospitalPopupController controller = this.popupController;
        controller.hospitalAdapter.setData(controller.hospitalList);
        DialogUtil.dismissProgress();
    }
    /**
     * Every result is passed to VpnManager first, so a VPN permission flow it started can
     * complete. Only request 200 (patient search) with data is handled here. Its selection is
     * passed on to this activity's caller as result 200, and the activity closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
        if (data == null) return;
        if (requestCode == 200) {
            Intent finishPlusIntent = new Intent(this, ChatActivity.class);
            finishPlusIntent.putExtra("selectPatient", data.getSerializableExtra("selectPatient"));
            finishPlusIntent.putExtra("hospital", data.getSerializableExtra("hospital"));
            setResult(200, finishPlusIntent);
            finish();
        }
    }

    /**
     * Order matters. EventBus is registered before a VPN connect can report back. The original
     * hospital and patient are captured before anything changes the cache. The tab index is set
     * before initTabs uses it. Fragments exist before callbacks are bound. currentHospital is set
     * synchronously by loadInitialHospital before the outpatient preload below.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list_new);
        EventBus.getDefault().register(this);
        originalHospital = HospitalCache.getHospital();
        originalPatient = HospitalCache.getPatient();
        if (originalPatient != null) {
            if (("1").equals(originalPatient.getTreatType())) {
                this.currentTabIndex = 1;
            } else {
                this.currentTabIndex = 0;
            }
        }
        popupController = new PatientListNewActivity.HospitalPopupController(PatientListNewActivity.this);
        initViews();
        initTabs();
        loadInitialHospital();
        bindFragmentCallbacks();
        updateFilterVisibility();
        if (currentHospital != null) {
            fragments.get(1).showRefreshing();
            // Starts an outpatient load with an empty department code as soon as a cached hospital
            // is known, independent of the delayed loadPatients.
            presenter.loadPatients(currentHospital, "");
        }
    }

    @Override
    protected void onDestroy() {
        // Popups are closed before the activity's window goes away, and the EventBus registration
        // made in onCreate is removed.
        popupController.dismissAllPopups();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread after switchHospital started a VPN connect. On success it
     * continues with connectHospital for currentHospital. On failure it only logs, leaving any
     * progress dialog open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {
        Object response = holder.getValue();
        if (response instanceof Boolean) {
            boolean bool = (boolean) response;
            String str = "VPN连接：" + (bool ? "成功！" : "失败！");
            LogUtils.logMessage(str);
            if (bool) {
                DialogUtil.dismissProgress();
                connectHospital(currentHospital);
            }
        } else {
            LogUtils.logMessage("VPN回调参数类型错误！");
        }
    }

    /**
     * Non-static inner class, so it reads and writes the activity's fields (currentHospital,
     * filterState, department selections) directly. The hospital, associated and disclaimer popups
     * are inflated again on each show. The filter and department popups are built once and reused.
     */
    private class HospitalPopupController {
        private final Activity activity;
        private PopupBuilder hospitalPopup;
        private PopupBuilder departmentPopup;
        private PopupBuilder disclaimerPopup;
        private PopupBuilder filterPopup;
        private PopupBuilder associatedPopup;

        private ImageView readDisclaimerIcon;
        private TextView cancelDisclaimerView;
        private TextView okDisclaimerView;

        private TextView cdsErrorView;
        private ListView hospitalListView;
        private ListView departmentListView;
        private TextView hospitalTitleView;
        private ImageView filterCancelView;
        private TextView levelOneView;
        private TextView levelTwoView;
        private TextView levelThreeView;
        private TextView levelSpecialView;
        private TextView bedsideView;
        private TextView treatmentDoctorView;
        private TextView doctorCodeView;
        private TextView admittedDoctorView;
        private TextView onlyTodayNewView;
        private TextView filterResetView;
        private TextView filterOkView;
        private EditText passwordInput;

        /**
         * The adapter is bound to hospitalList itself, so showHospitals refreshing this list
         * updates the next or current popup.
         */
        HospitalAdapter hospitalAdapter;
        List<NewHospitalBean> hospitalList = new ArrayList<>();
        private DepartmentAdapter departmentAdapter;
        private final List<PatientDepartmentBean> departmentList = new ArrayList<>();
        /**
         * Checkbox state of the current disclaimer popup. It is reset to false each time a new
         * disclaimer popup is shown.
         */
        private boolean disclaimerAgreed = false;

        HospitalPopupController(Activity activity) {
            this.activity = activity;
        }

        /**
         * Sets currentHospital before either branch, because the disclaimer path later switches
         * using currentHospital. The disclaimer is shown only when the hospital requires one ("1")
         * and this user's read flag is not "1".
         */
        private void onHospitalConfirm(NewHospitalBean hospital, DialogInterface dialog, int which) {
            dialog.dismiss();
            currentHospital = hospital;
            if ("1".equals(hospital.getOrganizationConfig().getDisclaimer())) {
                if ("1".equals(hospital.getUserDataAccount().getIsReadDisclaimer())) {
                    clearSessionCache();
                    switchHospital(hospital);
                } else {
                    showDisclaimerPopup(hospital);
                }
            } else {
                clearSessionCache();
                switchHospital(hospital);
            }
        }

        /**
         * Selected toggles get the blue background. The reset button is enabled, and styled as
         * active, only while filterState reports some selection.
         */
        private void refreshFilterStates() {
            levelOneView.setBackgroundResource(filterState.isNurseLevelOne() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
            levelTwoView.setBackgroundResource(filterState.isNurseLevelTwo() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
            levelThreeView.setBackgroundResource(filterState.isNurseLevelThree() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
            levelSpecialView.setBackgroundResource(filterState.isNurseLevelSpecial() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

            onlyTodayNewView.setBackgroundResource(filterState.isOnlyTodayNew() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
            bedsideView.setBackgroundResource(filterState.isBedsidPatient() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

            doctorCodeView.setBackgroundResource(filterState.isDoctorCode() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
            admittedDoctorView.setBackgroundResource(filterState.isAdmittedDoctor() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
            treatmentDoctorView.setBackgroundResource(filterState.isTreatmentDoctor() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

            filterResetView.setEnabled(filterState.isSelected());
            filterResetView.setTextColor(ContextCompat.getColor(activity, filterState.isSelected() ? R.color.common_font_dark_gray : R.color.common_font_white));
            filterResetView.setBackgroundResource(filterState.isSelected() ? R.drawable.shape_white_solid_white_stroke : R.drawable.shape_dark_solid_dark_stroke);
            filterOkView.setBackgroundResource(filterState.isSelected() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blue_solid_blue_stroke);
        }

        /**
         * Counts only departments with a non-blank code not starting with "GZBR", and sums their
         * patient numbers. E.g. A(10), GZBR01(4) and a blank code(2) give "name    1科室  10人".
         */
        private void updateDepartmentTitle(NewHospitalBean hospital, List<PatientDepartmentBean> departments) {
            int depCount = 0;
            int patientCount = 0;
            for (PatientDepartmentBean oneInDepartBean : departments) {
                String depCode = oneInDepartBean.getDepCode();
                if (!CommonUtil.isBlank(depCode) && !depCode.startsWith("GZBR")) {
                    depCount++;
                    patientCount += oneInDepartBean.getPatientNum();
                }
            }

            String text = hospital.getOrgName() + "    " + depCount + "科室  " + patientCount + "人";
            UiUtils.setTextSafe(hospitalTitleView, text);
        }
        /**
         * Marks "1" on the department whose code matches the current tab's selection and "0" on
         * all others. With no selection for that tab, existing flags are left unchanged.
         */
        private void updateDepartmentCurrentFlags() {
            if (departmentList == null || departmentList.size() < 1) return;
            if (currentTabIndex == 0) {
                if (selectedInpatientDepartment == null) return;
                for (PatientDepartmentBean department : departmentList) {
                    if (selectedInpatientDepartment.getDepCode().equals(department.getDepCode())) {
                        department.setIsCurrentDepartment("1");
                    } else {
                        department.setIsCurrentDepartment("0");
                    }
                }
            } else {
                if (selectedOutpatientDepartment == null) return;
                for (PatientDepartmentBean department : departmentList) {
                    if (selectedOutpatientDepartment.getDepCode().equals(department.getDepCode())) {
                        department.setIsCurrentDepartment("1");
                    } else {
                        department.setIsCurrentDepartment("0");
                    }
                }
            }
        }
        /**
         * A new view is inflated on each call, but the adapter is kept, so the list content
         * survives. The popup is not shown while the activity is finishing.
         */
        void showHospitalPopup() {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.hospital_popup_window, null);

            ImageView closeHospital = contentView.findViewById(R.id.iv_hospital_back);
            hospitalListView = contentView.findViewById(R.id.lv_hospital_list);
            LinearLayout emptyView = contentView.findViewById(R.id.ll_hospital_list_no_context_view);
            LinearLayout myCreateRecordLayout = contentView.findViewById(R.id.ll_read_my_create_record);
            LinearLayout addHospitalLayout = contentView.findViewById(R.id.ll_tab_add_bind_hospital);
            LinearLayout createRecordLayout = contentView.findViewById(R.id.ll_tab_create_record);

            closeHospital.setOnClickListener(this::onHospitalPopupCloseClick);
            myCreateRecordLayout.setOnClickListener(this::onCustomRecordClick);
            addHospitalLayout.setOnClickListener(this::onBindHospitalClick);
            createRecordLayout.setOnClickListener(this::onCreateRecordClick);

            hospitalListView.setEmptyView(emptyView);
            hospitalListView.setOnItemClickListener(this::onHospitalItemClick);

            if (hospitalAdapter == null) {
                hospitalAdapter = new HospitalAdapter(activity, hospitalList, R.layout.item_bind_hospital);
            }
            hospitalListView.setAdapter(hospitalAdapter);

            PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
            builder.setContentView(contentView);
            builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            builder.setBackgroundAlpha(0.8f);
            builder.setAnimationStyle(R.style.AnimUp);
            hospitalPopup = builder.build();

            if (!activity.isFinishing()) {
                this.hospitalPopup.showAtLocation((rootView), Gravity.BOTTOM, 0, 0);
            }
        }
        private void onHospitalItemClick(AdapterView parent, View view, int position, long id) {
            onHospitalSelected(position);
        }
        private void onHospitalPopupCloseClick(View view) {
            dismissHospitalPopup();
        }
        private void onBindHospitalClick(View view) {
            openAssociatedHospital();
        }
        private void onCreateRecordClick(View view) {
            createMedicalRecord();
        }

        /**
         * Creates an empty record (state "0") for the user on the server. On success it copies the
         * returned id into the local bean, sets record mode 1, and opens the record editor. This
         * activity stays open.
         */
        private void createMedicalRecord() {
            MedicalRecordBean medicalRecordBean = new MedicalRecordBean();
            medicalRecordBean.setUserId(UserSession.getUserId());
            medicalRecordBean.setState("0");
            DialogUtil.showDefaultProgress(activity);
            MedicalRecordEngine.getInstance().createRecord(medicalRecordBean, new ResponseCallBack() {
                @Override
                public void failCallBack(String errInfo) {
                    DialogUtil.dismissProgress();
                    LogUtils.logMessage(errInfo);
                    ToastUtils.show(errInfo);
                }

                @Override
                public void successCallBack(Object response) {
                    DialogUtil.dismissProgress();
                    MedicalRecordBean resultMedicalRecordBean = (MedicalRecordBean) response;
                    medicalRecordBean.setMedicalId(resultMedicalRecordBean.getMedicalId());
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
        /**
         * Finishing here runs the finish() override, so a hospital switched during this visit may
         * be rolled back before binding a new one.
         */
        private void openAssociatedHospital() {
            Intent intent = new Intent();
            intent.setClass(activity, AssociatedHospitalActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        private void onCustomRecordClick(View view) {
            openCustomRecordList();
        }
        /**
         * Built once; later opens reuse the same views and show the current filterState. It is
         * shown only if not already visible.
         */
        public void showFilterPopupWindow() {
            if (filterPopup == null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_filter_patient, null);
                filterCancelView = contentView.findViewById(R.id.iv_filter_patient_cancel);
                levelOneView = contentView.findViewById(R.id.tv_filter_patient_level_1);
                levelTwoView = contentView.findViewById(R.id.tv_filter_patient_level_2);
                levelThreeView = contentView.findViewById(R.id.tv_filter_patient_level_3);
                levelSpecialView = contentView.findViewById(R.id.tv_filter_patient_level_special);

                bedsideView = contentView.findViewById(R.id.tv_patient_nursing_bedside);
                treatmentDoctorView = contentView.findViewById(R.id.tv_patient_treatment_doctor);
                doctorCodeView = contentView.findViewById(R.id.tv_patient_doctor_code);
                admittedDoctorView = contentView.findViewById(R.id.tv_admitted_doctor);
                onlyTodayNewView = contentView.findViewById(R.id.tv_filter_patient_only_show_today);

                filterResetView = contentView.findViewById(R.id.tv_filter_patient_reset);
                filterOkView = contentView.findViewById(R.id.tv_filter_patient_ok);

                View root1 = contentView.findViewById(R.id.ll_root_patient_nursing_bedside);
                root1.setVisibility(View.VISIBLE);

                filterCancelView.setOnClickListener(this::onFilterCancelClick);
                levelOneView.setOnClickListener(this::onNurseLevelOneClick);
                levelTwoView.setOnClickListener(this::onNurseLevelTwoClick);
                levelThreeView.setOnClickListener(this::onNurseLevelThreeClick);
                levelSpecialView.setOnClickListener(this::onNurseLevelSpecialClick);

                bedsideView.setOnClickListener(this::onBedsideClick);
                treatmentDoctorView.setOnClickListener(this::onTreatmentDoctorClick);
                onlyTodayNewView.setOnClickListener(this::onOnlyTodayNewClick);

                filterResetView.setOnClickListener(this::onFilterResetClick);
                filterOkView.setOnClickListener(this::onFilterOkClick);

                doctorCodeView.setOnClickListener(this::onDoctorCodeClick);
                admittedDoctorView.setOnClickListener(this::onAdmittedDoctorClick);

                // Colours are applied before the first show so toggles that are already set look
                // selected.
                refreshFilterStates();
                PopupBuilder.Builder builder1 = new PopupBuilder.Builder(activity);
                builder1.setContentView(contentView);
                builder1.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                builder1.setBackgroundAlpha(0.8f);
                builder1.setAnimationStyle(R.style.AnimUp);
                filterPopup = builder1.build();
            }
            if (!filterPopup.isShowing()) {
                filterPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
        /**
         * Clears the toggles but does not refilter; the list changes only after OK.
         */
        private void onFilterResetClick(View view) {
            filterState.reSetAll();
            refreshFilterStates();
        }
        private void onFilterCancelClick(View view) {
            dismissFilterPopup();
        }
        /**
         * Applies the toggles to the inpatient list and closes. Cancel only closes, so the toggles
         * still take effect at the next filterPatients call.
         */
        private void onFilterOkClick(View view) {
            filterPatients();
            dismissFilterPopup();
        }
        private void onNurseLevelSpecialClick(View view) {
            filterState.setNurseLevelSpecial(!filterState.isNurseLevelSpecial());// 特级
            refreshFilterStates();
        }
        private void onNurseLevelOneClick(View view) {
            filterState.setNurseLevelOne(!filterState.isNurseLevelOne()); // 一级
            refreshFilterStates();
        }
        private void onNurseLevelTwoClick(View view) {
            filterState.setNurseLevelTwo(!filterState.isNurseLevelTwo()); // 二级
            refreshFilterStates();
        }
        private void onNurseLevelThreeClick(View view) {
            filterState.setNurseLevelThree(!filterState.isNurseLevelThree());// 三级
            refreshFilterStates();
        }
        private void onDoctorCodeClick(View view) {
            filterState.setDoctorCode(!filterState.isDoctorCode());
            refreshFilterStates();
        }
        private void onAdmittedDoctorClick(View view) {
            filterState.setAdmittedDoctor(!filterState.isAdmittedDoctor());
            refreshFilterStates();
        }
        private void onTreatmentDoctorClick(View view) {
            filterState.setTreatmentDoctor(!filterState.isTreatmentDoctor());
            refreshFilterStates();
        }
        private void onBedsideClick(View view) {
            filterState.setBedsidPatient(!filterState.isBedsidPatient());//是否管床病人
            refreshFilterStates();
        }

        private void onOnlyTodayNewClick(View view) {
            filterState.setOnlyTodayNew(!filterState.isOnlyTodayNew());//新入院
            refreshFilterStates();
        }

        /**
         * Each dismiss helper checks for null and showing state, so popups that were never built
         * are skipped.
         */
        void dismissAllPopups() {
           dismissAssociatedPopup();
            dismissDepartmentPopup();
           dismissDisclaimerPopup();
            dismissFilterPopup();
           dismissHospitalPopup();
        }

        /**
         * The adapter exists only after the department popup has been built once, so a switch
         * before that only clears the list.
         */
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
         * Shown when the server reports the account as unbound. It lets the user re-enter the
         * password for the hospital's data account. cdsErrorView and passwordInput are kept in
         * fields so the verification callbacks can read and update them.
         */
        private void showAssociatedPopup(NewHospitalBean hospitalBean) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.re_associated_hospital, null);

            ImageView associatedClose = contentView.findViewById(R.id.iv_associated_close);
            ImageView hospitalIcon = contentView.findViewById(R.id.iv_hospital_icon);
            cdsErrorView = contentView.findViewById(R.id.tv_title_tip);
            TextView hospitalName = contentView.findViewById(R.id.tv_hospital_name);
            TextView hospitalAccount = contentView.findViewById(R.id.tv_account);
            TextView doReAssociated = contentView.findViewById(R.id.tv_config);
            passwordInput = contentView.findViewById(R.id.et_hospital_password);

            hospitalName.setText(hospitalBean.getOrgName());
            hospitalAccount.setText("账号：" + hospitalBean.getUserDataAccount().getDataAccount());
            associatedClose.setOnClickListener(this::onAssociatedCloseClick);
            doReAssociated.setOnClickListener(this::onConfigClick);

            String orgLogoUrl = hospitalBean.getLogoUrl();
            if (!CommonUtil.isBlank(orgLogoUrl)) {
                //加载医院logo
                UiUtils.loadImageWithPlaceholder(orgLogoUrl, hospitalIcon, R.drawable.ic_hospital_defalut);
            } else {
                hospitalIcon.setImageResource(R.drawable.ic_hospital_defalut);
            }

            PopupBuilder.Builder builder2 = new PopupBuilder.Builder(activity);
            builder2.setContentView(contentView);
            builder2.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            builder2.setBackgroundAlpha(0.8f);
            builder2.setAnimationStyle(R.style.AnimUp);
            associatedPopup = builder2.build();

            if (!activity.isFinishing()) {
                associatedPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
        private void dismissAssociatedPopup() {
            if (associatedPopup != null && associatedPopup.isShowing()) {
                associatedPopup.dismiss();
            }
        }

        private void onAssociatedCloseClick(View view) {
            dismissAssociatedPopup();
        }

        /**
         * Rejects a blank password with a toast. Verification runs against currentHospital.
         */
        private void onConfigClick(View view) {
            if (CommonUtil.isBlank(passwordInput.getText().toString())) {
                ToastUtils.show(CommonUtil.getStringRes(R.string.password_not_empty));
                return;
            }
            verifyCdsPassword(currentHospital);
        }

        /**
         * Verifies the account and password against the hospital's CDS host and port from its
         * config. For a DoctorBean response with third-party validation off, it then updates the
         * stored password and finally closes the popup and reloads departments through
         * saveHospital. With third-party validation on, the success is only logged.
         */
        private void verifyCdsPassword(final NewHospitalBean hospitalBean) {
            DialogUtil.showProgress(activity, CommonUtil.getStringRes(R.string.on_identify_account));
            if (hospitalBean == null) {
                LogUtils.logMessage("hospitalBean == null");
                return;
            }
            NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
            if (config == null) {
                LogUtils.logMessage("organizationConfig == null");
                return;
            }
            String cdsUrl = config.getCdsIp();
            int cdsPort = config.getCdsPort();
            Boolean disclaimer = config.getIsThirdPartyValidation();
            String pwd = passwordInput.getText().toString();
            String account = hospitalBean.getUserDataAccount().getDataAccount();
            Boolean needDisclaimer = HospitalBindingEngine.getInstance().resolveValidationFlag(hospitalBean);
            ResponseCallBack callBack = new ResponseCallBack() {
                // Error text goes red in the popup. Messages containing "55" are replaced by a
                // prompt to enter the correct password.
                private void showCdsError(String errInfo) {
                    String log = "CDS绑定失败提示" + errInfo;
                    LogUtils.logMessage(log);
                    cdsErrorView.setTextColor(activity.getResources().getColor(R.color.common_bg_red));
                    if (!errInfo.contains("55")) {
                        cdsErrorView.setText(errInfo);
                    } else {
                        cdsErrorView.setText("请输入正确密码");
                    }
                }
                @Override
                public void failCallBack(final String errInfo) {
                    DialogUtil.dismissProgress();
                    // Callbacks may arrive off the main thread, so view updates are posted with
                    // runOnUiThread.
                    activity.runOnUiThread(() -> showCdsError(errInfo));
                }

                @Override
                public void successCallBack(Object response) {
                    DialogUtil.dismissProgress();
                    if (response instanceof DoctorBean) {
                        if (disclaimer) {
                            String log = "第三方认证，不允许绑定";
                            LogUtils.logMessage(log);
                        } else {
                            HospitalBindingEngine.getInstance().updatePassword(pwd, new ResponseCallBack() {
                                private void onCdsPasswordVerified(NewHospitalBean verifiedHospital) {
                                    LogUtils.logMessage("校验CDS密码成功");
                                    dismissAssociatedPopup();
                                    saveHospital(verifiedHospital);
                                }
                                @Override
                                public void failCallBack(String errInfo) {
                                    LogUtils.logMessage(errInfo);
                                    activity.runOnUiThread(() -> showCdsError(errInfo));
                                }

                                @Override
                                public void successCallBack(Object response) {
                                    LogUtils.logMessage(response + "");
                                    activity.runOnUiThread(() -> onCdsPasswordVerified(hospitalBean));
                                }
                            });
                        }
                    }
                }
            };
            HospitalBindingEngine.getInstance().verifyAccount(account, pwd, cdsUrl, cdsPort, true, disclaimer, needDisclaimer, callBack);
        }
        private void onDepartmentItemClick(AdapterView parent, View view, int position, long id) {
            onDepartmentSelected(position);
        }

        private void onDepartmentCloseClick(View view) {
            dismissDepartmentPopup();
        }
        /**
         * Built once, so logo and initial title come from the first hospital passed in. Later
         * hospitals change the title only when updateDepartmentTitle runs on a non-empty
         * department result.
         */
        private void showDepartmentPopup(NewHospitalBean newCurrentHospital) {
            if (departmentPopup == null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.department_popup_window, null);
                ImageView logoImage = contentView.findViewById(R.id.iv_hospital_logo);
                hospitalTitleView = contentView.findViewById(R.id.tv_hospital_title);
                ImageView closeDepartment = contentView.findViewById(R.id.iv_department_back);
                departmentListView = contentView.findViewById(R.id.lv_dept_popup_list);
                LinearLayout emptyView = contentView.findViewById(R.id.ll_department_list_no_context_view);

                departmentListView.setEmptyView(emptyView);
                closeDepartment.setOnClickListener(this::onDepartmentCloseClick);
                departmentListView.setOnItemClickListener(this::onDepartmentItemClick);
                if (departmentAdapter == null) {
                    departmentAdapter = new DepartmentAdapter(activity, departmentList, R.layout.item_department);
                }
                departmentListView.setAdapter(departmentAdapter);

                String orgLogoUrl = newCurrentHospital.getLogoUrl();
                if (!CommonUtil.isBlank(orgLogoUrl)) {
                    UiUtils.loadImageWithPlaceholder(orgLogoUrl, logoImage, R.drawable.ic_hospital_defalut);
                } else {
                    logoImage.setImageResource(R.drawable.ic_hospital_defalut);
                }
                UiUtils.setTextSafe(hospitalTitleView, newCurrentHospital.getOrgName());

                PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
                builder.setContentView(contentView);
                builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setBackgroundAlpha(0.8f);
                builder.setAnimationStyle(R.style.AnimUp);
                departmentPopup = builder.build();
            }
            if (!departmentPopup.isShowing()) {
                departmentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
        private void dismissFilterPopup() {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
        }
        private void onDisclaimerOkClick(View view) {
            onHospitalChangeClick();
        }


        private void onDisclaimerCancelClick(View view) {
            dismissDisclaimerPopup();
        }
        private void dismissDepartmentPopup() {
            if (departmentPopup != null && departmentPopup.isShowing()) {
                departmentPopup.dismiss();
            }
        }

        private void onDisclaimerCheckClick(View view) {
            toggleDisclaimerAgreement();
        }
        /**
         * OK is enabled only while the box is ticked, and the icon and text colour follow the same
         * state.
         */
        private void toggleDisclaimerAgreement() {
            disclaimerAgreed = !disclaimerAgreed;
            readDisclaimerIcon.setImageResource(disclaimerAgreed ? R.drawable.ic_check_blue_12 : R.drawable.ic_circle_grey_12);
            okDisclaimerView.setEnabled(disclaimerAgreed);
            UiUtils.setTextColorRes(okDisclaimerView, disclaimerAgreed ? R.color.common_font_blue : R.color.common_font_gray);
        }

        private void dismissDisclaimerPopup() {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
            }
        }
        /**
         * Switches to currentHospital, which onHospitalConfirm set before the disclaimer was
         * shown.
         */
        private void onHospitalChangeClick() {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
            }
            clearSessionCache();
            switchHospital(currentHospital);
            recordHospitalAccess(currentHospital);
        }

        /**
         * The read flag is sent to the server only when the user ticked agreement.
         */
        private void recordHospitalAccess(NewHospitalBean hospitalBean) {
            String userId = hospitalBean.getUserDataAccount().getUserId();
            String orgCode = hospitalBean.getOrgCode();
            if (disclaimerAgreed) {
                HospitalEngineImpl.getInstance().updateReadDisclaimer(userId, orgCode, "1");
            }
        }
        /**
         * Body text comes from the hospital config, or a default string when that is blank. If a
         * disclaimer popup is already showing, no second one is built. Otherwise agreement is
         * reset to false before the new popup appears.
         */
        private void showDisclaimerPopup(final NewHospitalBean hospitalBean) {
            if (hospitalBean == null) {
                LogUtils.logMessage("showDisclaimerDialog ---- hospital == null");
                return;
            }
            View contentView = LayoutInflater.from(activity).inflate(R.layout.disclaimer_popup_window, null);

            TextView contentText = contentView.findViewById(R.id.tv_disclaimer);
            readDisclaimerIcon = contentView.findViewById(R.id.iv_read_disclaimer);
            cancelDisclaimerView = contentView.findViewById(R.id.tv_cancel_disclaimer);
            okDisclaimerView = contentView.findViewById(R.id.tv_ok_disclaimer);

            String disclaimerText = hospitalBean.getOrganizationConfig().getDisclaimerContent();
            if (CommonUtil.isBlank(disclaimerText)) {
                UiUtils.setTextSafe(contentText, CommonUtil.getStringRes(R.string.hospital_declare_str));
            } else {
                UiUtils.setTextSafe(contentText, disclaimerText);
            }

            readDisclaimerIcon.setOnClickListener(this::onDisclaimerCheckClick);
            cancelDisclaimerView.setOnClickListener(this::onDisclaimerCancelClick);
            okDisclaimerView.setOnClickListener(this::onDisclaimerOkClick);

            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                return;
            }
            disclaimerAgreed = false;
            PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
            builder.setContentView(contentView);
            builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            builder.setBackgroundAlpha(0.0f);
            builder.setAnimationStyle(R.style.AnimUp);
            disclaimerPopup = builder.build();

            disclaimerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
        /**
         * Asks for confirmation before changing hospital. Only the positive button goes on to
         * onHospitalConfirm, and the negative one just closes the dialog.
         */
        private void confirmSelectHospital(NewHospitalBean hospital) {
            if (hospital == null) {
                LogUtils.logMessage("confirmSelectHospital ---- hospital == null");
                return;
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> onHospitalConfirm(hospital, dialog, which)
            );
            builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
            builder.setTitle(CommonUtil.getStringRes(R.string.change_current_hospital));
            builder.setMessage(CommonUtil.getStringRes(R.string.change_to) + hospital.getOrgName());
            builder.create().show();
        }
        /**
         * Position indexes hospitalList as filled by showHospitals.
         */
        private void onHospitalSelected(int position) {
            // currentHospital is replaced only once the dialog is confirmed. switchHospital's
            // VPN path and onHospitalChangeClick both read currentHospital rather than the tapped
            // bean.
            confirmSelectHospital(hospitalList.get(position));
        }

        //选择医院科室弹框
        public void updateDepartments(List<PatientDepartmentBean> result, NewHospitalBean newCurrentHospital) {
            // With a null or empty result the list stays empty and the title is not updated. The
            // adapter is notified in both cases. It exists here because saveHospital opens the
            // department popup before starting the load that ends in this call.
            departmentList.clear();
            if (result != null && result.size() > 0) {
                departmentList.addAll(result);
                updateDepartmentCurrentFlags();
                updateDepartmentTitle(newCurrentHospital, result);
            } else {
                String errInfo = "加载科室列表，返回数据为空";
                LogUtils.logMessage(errInfo);
            }
            departmentAdapter.notifyDataChanged(departmentList);
        }
        /**
         * Stores the pick for the current tab, then caches it under that tab's key unless in
         * record mode. The outpatient key is the one loadPatients reads back at startup. It
         * empties the visible list, closes the popup and loads the department's patients.
         */
        private void onDepartmentSelected(int position) {
            clearPatientLists();
            if (currentTabIndex == 0) {
                selectedInpatientDepartment = departmentList.get(position);
            } else {
                selectedOutpatientDepartment = departmentList.get(position);
            }
            if (!selectRecordMode) {
                if (currentTabIndex == 0) {
                    CacheUtil.save(selectedInpatientDepartment, "show_patient_department");
                } else {
                    CacheUtil.save(selectedOutpatientDepartment, "show_patient_department_out");
                }
            }
            dismissDepartmentPopup();
            // Runs on the just-cleared list, so the tab shows empty until the load result arrives.
            filterPatients();
            if (currentTabIndex == 0) {
                loadPatientList2(currentHospital,
                        selectedInpatientDepartment != null ? selectedInpatientDepartment.getDepCode() : "");
            } else {
                loadPatientList2(currentHospital,
                        selectedOutpatientDepartment != null ? selectedOutpatientDepartment.getDepCode() : "");
            }
        }
        private void dismissHospitalPopup() {
            if (hospitalPopup != null && hospitalPopup.isShowing()) {
                hospitalPopup.dismiss();
            }
        }
        /**
         * Opens the user's custom records. Unlike binding a hospital, this leaves the activity
         * open.
         */
        private void openCustomRecordList() {
            Intent intent = new Intent();
            intent.setClass(activity, CustomRecordListActivity.class);
            activity.startActivity(intent);
        }
    }
}
