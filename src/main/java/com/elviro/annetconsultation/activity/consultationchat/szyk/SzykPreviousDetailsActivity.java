/*
 * Shows a single past visit and, under it, tabs for that visit's medical record, exam reports, lab
 * reports and prescriptions. The visit record and the consultation room are taken from intent
 * extras in readIntentData. bindDetails fills the header views from the visit record, and
 * setupTabs builds one list fragment per tab, keyed by the patient card's external id plus ids
 * from the visit. onCreate calls these in a fixed order; finish() does not end onCreate early, so
 * the later steps check for null data themselves.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.szyk.SzykPrevious;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SzykPreviousDetailsActivity extends FragmentActivity {
    /**
     * 就诊日期：日 */
    private TextView dayView;
    /**
     * 就诊日期：月 */
    private TextView monthView;
    /**
     * 就诊日期：年 */
    private TextView yearView;
    /**
     * 病人状态view，显示：门诊，急诊，住院，体检           */
    private TextView patientStatusView;
    /**
     * 科室名称 */
    private TextView titleView;
    /**
     * 医生姓名 */
    private TextView doctorView;
    /**
     * 诊断信息 */
    private TextView diagnosisView;
    /**
     * tab显示 */
    private TabLayout tabLayout;
    /**
     * Tab对应的viewpager */
    private ViewPager viewPager;

    /**
     * Visit record from the intent; it stays null when the extra is missing or of another type,
     * and both bindDetails and setupTabs check for that.
     */
    private SzykPrevious previous;

    /**
     * Supplies the patient card for the tabs; it is read only when a valid visit record was found.
     */
    private ConsultingRoomBean consultingRoom;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::goBack);
        dayView = findViewById(R.id.tv_day);
        TextView delimiterView = findViewById(R.id.tv_delimiter);
        monthView = findViewById(R.id.tv_month);
        yearView = findViewById(R.id.tv_year);
        patientStatusView = findViewById(R.id.tv_patient_status);
        titleView = findViewById(R.id.tv_title);
        doctorView = findViewById(R.id.tv_doctor);
        diagnosisView = findViewById(R.id.tv_diagnosis);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    private void goBack(View view) {
        finish();
    }

    private void readIntentData() {
        Intent data = getIntent();
        // Any missing intent or wrong extra type shows the same error toast and closes the screen.
        if (data != null) {
            Serializable patientRecordQueryData = data.getSerializableExtra("patientRecordQueryData");
            if (patientRecordQueryData instanceof SzykPrevious) {
                previous = (SzykPrevious) patientRecordQueryData;
                consultingRoom = (ConsultingRoomBean) data.getSerializableExtra("consultingRoomBean");
            } else {
                ToastUtils.show("数据异常");
                finish();
            }
        } else {
            ToastUtils.show("数据异常");
            finish();
        }
    }

    private void bindDetails() {
        if (previous == null) return;
        UiUtils.setTextSafe(titleView, previous.getTreatDeptName());
        // Blank names and diagnoses clear the text rather than showing a bare label prefix.
        if (CommonUtil.isBlank(previous.getDoctorName())) {
            UiUtils.setTextSafe(doctorView, "");
        } else {
            UiUtils.setTextSafe(doctorView, "主治医生：" + previous.getDoctorName());
        }
        if (CommonUtil.isBlank(previous.getDiagnose())) {
            UiUtils.setTextSafe(diagnosisView, "");
        } else {
            UiUtils.setTextSafe(diagnosisView, "诊断：" + previous.getDiagnose());
        }
        String treatDate = previous.getTreatDate();
        if (!CommonUtil.isBlank(treatDate)) {
            // Takes the part before the first space and splits it on "-": a value shaped "Y-M-D
            // time" puts Y, M and D into the year, month and day views. Fewer than three parts
            // leaves the date views unchanged.
            String[] split = treatDate.split(" ");
            if (split.length > 0) {
                String[] split1 = split[0].split("-");
                if (split1.length >= 3) {
                    UiUtils.setTextSafe(yearView, split1[0]);
                    UiUtils.setTextSafe(monthView, split1[1]);
                    UiUtils.setTextSafe(dayView, split1[2]);
                }
            }
        }
        String endemicArea = previous.getEndemicArea();
        if (CommonUtil.isBlank(endemicArea)) {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // when the status is blank.
            patientStatusView.setVisibility(View.INVISIBLE);
        } else {
            patientStatusView.setVisibility(View.VISIBLE);
            // Each status accepts a code or the Chinese word for it. Outpatient uses the blue
            // style, while emergency, inpatient and health-check visits use the orange one.
            switch (endemicArea) {
                case "1":
                case "门诊": {
                    patientStatusView.setText("门诊");
                    patientStatusView.setBackgroundResource(R.drawable.shape_light_blue_corners_12);
                    patientStatusView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.blue));
                    break;
                }
                case "E":
                case "急诊": {
                    patientStatusView.setText("急诊");
                    patientStatusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                    patientStatusView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.orange_pressed));
                    break;
                }
                case "I":
                case "住院": {
                    patientStatusView.setText("住院");
                    patientStatusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                    patientStatusView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.orange_pressed));
                    break;
                }
                case "T":
                case "体检": {
                    patientStatusView.setText("体检");
                    patientStatusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                    patientStatusView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.orange_pressed));
                    break;
                }
                default:{
                    // Unknown codes are shown as they arrive, in the blue style.
                    patientStatusView.setText(endemicArea);
                    patientStatusView.setBackgroundResource(R.drawable.shape_light_blue_corners_12);
                    patientStatusView.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.blue));
                    break;
                }
            }
        }
    }

    private void setupTabs() {
        // Without a patient card the page simply has no tabs; there is no toast and the screen
        // stays open.
        if (consultingRoom == null || consultingRoom.getPatientCard() == null) return;
        if (previous == null) {
            ToastUtils.show("数据异常");
            finish();
            return;
        }
        PatientCard patientCard = consultingRoom.getPatientCard();
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("电子病历");
        // The medical record tab flags an inpatient only when the card's value equals 1; a null
        // value counts as not admitted.
        fragments.add(SzykEmrListFragment.newInstance(patientCard.getExtPatientId(), String.valueOf(previous.getMedicalNum()), Integer.valueOf(1).equals(patientCard.getInHospital())));
        tabTitles.add("检查报告");
        fragments.add(SzykExamListFragment2.newInstance(patientCard.getExtPatientId(), String.valueOf(previous.getGHXH())));
        tabTitles.add("检验报告");
        // The lab list receives "MZBR" when the visit's inpatient number is "1" and "ZYBR" for any
        // other value, including null.
        fragments.add(SzykLisListFragment.newInstance(patientCard.getExtPatientId(), String.valueOf(previous.getMedicalNum()), "1".equals(previous.getInHospitalNum())?"MZBR":"ZYBR"));
        tabTitles.add("电子处方");
        // The visit's medical number is passed as the prescription list's second argument, which
        // that fragment sends as its visit number.
        fragments.add(SzykPresListFragment.newInstance(patientCard.getExtPatientId(), String.valueOf(previous.getMedicalNum())));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        // A limit of size − 1, here 3, keeps all four tab fragments alive, so switching tabs does
        // not reload them.
        viewPager.setOffscreenPageLimit(
                fragments.size() - 1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Both objects travel as Serializable extras under the keys that readIntentData reads.
     */
    public static void start(Context context, SzykPrevious previous, ConsultingRoomBean bean) {
        Intent intent = new Intent(context, SzykPreviousDetailsActivity.class);
        intent.putExtra("patientRecordQueryData", previous);
        intent.putExtra("consultingRoomBean", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.szyk_activity_previous_details);
        // Intent data is read first, because bindDetails and setupTabs depend on it; initViews
        // must still run before any view is written.
        readIntentData();
        initViews();
        bindDetails();
        setupTabs();
    }
}
