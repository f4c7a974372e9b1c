/*
 * Shows one previous consultation record: it reads the record and an optional consulting-room bean
 * from the launching Intent, fills the header with department, doctor, diagnosis, visit date and a
 * visit-type badge, and builds four tabs of fragments in a ViewPager. onCreate runs the steps in a
 * fixed order. readIntentData must set recordData and roomBean before showRecordInfo and setupTabs
 * read them, and initViews must bind the views before showRecordInfo writes to them. Callers open
 * the page through start, which stores both extras under the keys readIntentData reads.
 */
package com.elviro.annetconsultation.activity.netpreviousconsultations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.netpatientrecoed.LisReportsFragment;
import com.elviro.annetconsultation.activity.netpatientrecoed.RisReportsFragment;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.szlh.PatientRecordQueryData;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetPreviousConsultationDetailsActivity extends BaseActivity {

    private TextView dayView;
    private TextView monthView;
    private TextView yearView;
    private TextView statusView;
    private TextView titleView;
    private TextView doctorView;
    private TextView diagnosisView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Record passed in by start; null when the extra is missing or of another type, in which case
     * showRecordInfo leaves the header as laid out.
     */
    private PatientRecordQueryData recordData;
    /**
     * Optional; when null, the check and test report tabs use the record-based
     * SimplePrescriptionListFragment instead of the report fragments.
     */
    private ConsultingRoomBean roomBean;

    /**
     * A missing Intent or a record extra of the wrong type shows a data-error toast and finishes
     * the page; the room bean is optional and stays null when absent.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast("数据异常");
            finish();
            return;
        }
        Serializable record = intent.getSerializableExtra("patientRecordQueryData");
        if (record instanceof PatientRecordQueryData) {
            recordData = (PatientRecordQueryData) record;
        } else {
            ToastUtils.showToast("数据异常");
            finish();
        }
        Serializable roomBean = intent.getSerializableExtra("consultingRoomBean");
        if (roomBean instanceof ConsultingRoomBean) {
            this.roomBean = (ConsultingRoomBean) roomBean;
        }

    }

    private void showRecordInfo() {
        if (recordData == null) {
            return;
        }
        UiUtils.setText(titleView, recordData.getDeptName());

        // An empty doctor or diagnosis clears the label instead of showing a bare prefix.
        if (CommonUtil.isEmpty(recordData.getVisitDoctor())) {
            UiUtils.setText(doctorView, "");
        } else {
            UiUtils.setText(doctorView, "主治医生：" + recordData.getVisitDoctor());
        }

        if (CommonUtil.isEmpty(recordData.getDiagnose())) {
            UiUtils.setText(diagnosisView, "");
        } else {
            UiUtils.setText(diagnosisView, "诊断：" + recordData.getDiagnose());
        }

        // The visit time is read as a date, a space, then a time. The date part is split on '-'
        // and its first three pieces go to year, month and day, so "Y-M-D hh:mm" gives Y, M and D.
        // A date with fewer than three pieces leaves the date views untouched.
        String visitTime = recordData.getVisitTime();
        if (!CommonUtil.isEmpty(visitTime)) {
            String[] times = visitTime.split(" ");
            if (times.length > 0) {
                String[] timeSegments = times[0].split("-");
                if (timeSegments.length >= 3) {
                    UiUtils.setText(yearView, timeSegments[0]);
                    UiUtils.setText(monthView, timeSegments[1]);
                    UiUtils.setText(dayView, timeSegments[2]);
                }
            }
        }

        // A one-letter code and its Chinese label map to the same badge: inpatient, emergency and
        // physical exam in orange, outpatient in blue. Any other value is shown as-is in blue. An
        // empty type hides the badge but keeps its space, because INVISIBLE is used rather than
        // GONE.
        String type = recordData.getType();
        if (CommonUtil.isEmpty(type)) {
            statusView.setVisibility(View.INVISIBLE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            switch (type) {
                case "I":
                case "住院":
                    statusView.setText("住院");
                    statusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                    statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.orange_pressed));
                    break;
                case "E":
                case "急诊":
                    statusView.setText("急诊");
                    statusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                    statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.orange_pressed));
                    break;
                case "T":
                case "体检":
                    statusView.setText("体检");
                    statusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                    statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.orange_pressed));
                    break;
                case "1":
                case "门诊":
                    statusView.setText("门诊");
                    statusView.setBackgroundResource(R.drawable.shape_light_blue_corners_12);
                    statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.blue));
                    break;
                default:
                    statusView.setText(type);
                    statusView.setBackgroundResource(R.drawable.shape_light_blue_corners_12);
                    statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.blue));
                    break;
            }
        }
    }

    /**
     * Titles and fragments are added in pairs, so index i of each list describes the same tab. The
     * adapter receives both lists and depends on them having equal length and matching order.
     */
    private void setupTabs() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        titles.add("电子病历");
        SimplePrescriptionListFragment recordFragment = new SimplePrescriptionListFragment();
        recordFragment.setQuery(0, recordData);
        fragments.add(recordFragment);

        // Check Report
        titles.add("检查报告");
        // When the room's doctor has the org code "szlh", RisReportsFragment is fed the patient
        // card number and patient id. Otherwise a list fragment queries by the record with kind 3
        // and the room bean.
        if (roomBean != null && "szlh".equals(roomBean.getDoctorInfo().getOrgCode())) {
            RisReportsFragment risReportsFragment = new RisReportsFragment();
            risReportsFragment.setPatientArgs(roomBean.getPatientCard().getPatientCardNo(), roomBean.getPatientCard().getPatientId());
            fragments.add(risReportsFragment);
        } else {
            SimplePrescriptionListFragment checkReportFragment = new SimplePrescriptionListFragment();
            checkReportFragment.setQueryWithRoom(3, recordData, roomBean);
            fragments.add(checkReportFragment);
        }
        // Test Report
        titles.add("检验报告");
        // Same org-code test as the check tab. LisReportsFragment gets the card number and id; the
        // fallback passes kind 2 and no room bean.
        if (roomBean != null && "szlh".equals(roomBean.getDoctorInfo().getOrgCode())) {
            LisReportsFragment lisReportsFragment = new LisReportsFragment();
            lisReportsFragment.setParams(roomBean.getPatientCard().getPatientCardNo(), roomBean.getPatientCard().getPatientId());
            fragments.add(lisReportsFragment);
        } else {
            SimplePrescriptionListFragment checkReportFragment = new SimplePrescriptionListFragment();
            checkReportFragment.setQuery(2, recordData);
            fragments.add(checkReportFragment);
        }

        // Prescriptions
        titles.add("电子处方");
        // The prescription tab always uses the list fragment with kind 1, the record and the room
        // bean, whatever the org code.
        SimplePrescriptionListFragment prescriptionFragment = new SimplePrescriptionListFragment();
        prescriptionFragment.setQueryWithRoom(1, recordData, roomBean);
        fragments.add(prescriptionFragment);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // With four pages the limit is 3, so every tab stays loaded once created and switching
        // tabs does not rebuild its fragment.
        viewPager.setOffscreenPageLimit((fragments.size() - 1));
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the TabLayout builds one tab per adapter page.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViews() {
        // The back arrow simply finishes the page.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClicked(v));

        dayView = (TextView) findViewById(R.id.tv_day);
        TextView delimiterView = (TextView) findViewById(R.id.tv_delimiter);
        monthView = (TextView) findViewById(R.id.tv_month);
        yearView = (TextView) findViewById(R.id.tv_year);
        statusView = (TextView) findViewById(R.id.tv_patient_status);
        titleView = (TextView) findViewById(R.id.tv_title);
        doctorView = (TextView) findViewById(R.id.tv_doctor);
        diagnosisView = (TextView) findViewById(R.id.tv_diagnosis);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }


    // event handlers

    private void onBackClicked(View sender) {
        finish();
    }

    // public static

    /**
     * Opens the details page of a previous consultation record.
     * context: current page context
     * record: record query data whose details are shown
     * roomBean: ConsultingRoomBean
     */
    public static void start(Context context, PatientRecordQueryData record, ConsultingRoomBean roomBean) {
        // The extra keys must match those read in readIntentData; both objects travel as
        // Serializable extras.
        Intent intent = new Intent(context, NetPreviousConsultationDetailsActivity.class);
        intent.putExtra("patientRecordQueryData", record);
        intent.putExtra("consultingRoomBean", roomBean);
        context.startActivity(intent);
    }

    // override base class

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_previous_consultation_details);
        readIntentData();
        initViews();
        showRecordInfo();
        setupTabs();
    }

}
