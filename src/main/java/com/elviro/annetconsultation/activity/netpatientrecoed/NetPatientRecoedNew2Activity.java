/*
 * Shows a patient header with name, age, sex, last inquiry time and avatar, and below it a report
 * list chosen by record type. start() packs the record type and a ConsultingRoomBean into the
 * intent; onCreate reads them and stops if the bean is missing. It then fills the header and
 * places a list fragment in fl_list_data. Type 3 gets RisReportsFragment and type 2 gets
 * LisReportsFragment, both given the patient card number and id; other types get a title but no
 * list.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.Map;

public class NetPatientRecoedNew2Activity extends BaseActivity {
    /**
     * Both fields are set only by readIntent, before any other method reads them.
     */
    private ConsultingRoomBean consultingRoomBean;
    private int recordType;

    private Fragment createFragment () {
        PatientCard patientCard = consultingRoomBean.getPatientCard();
        // Without a patient card no list fragment is created, so the container stays empty.
        if (patientCard == null) {
            return null;
        }
        Fragment fragment;
        /* 记录类型：2 检验，3 检查 */
        switch (recordType) {
            case 3: {
                RisReportsFragment risReportsFragment = new RisReportsFragment();
                // The patient ids are set before the fragment is attached, ahead of its first
                // load.
                risReportsFragment.setPatientArgs(patientCard.getPatientCardNo(),
                                                  patientCard.getPatientId());
                fragment = risReportsFragment;
                break;
            }
            case 2: {
                LisReportsFragment lisReportsFragment = new LisReportsFragment();
                lisReportsFragment.setParams(patientCard.getPatientCardNo(),
                                             patientCard.getPatientId());
                fragment = lisReportsFragment;
                break;
            }
            default: {
                // Types 1 and 4, and any unknown type, get no list fragment.
                fragment = null;
            }
        }
        return fragment;
    }

    private String getTitleText () {
        String title;
        // Types 1 and 4 have titles even though createFragment builds no list for them; a missing
        // extra gives -1 and the unknown-data title.
        switch (recordType) {
            case 1:
                title = "处方";
                break;
            case 3:
                title = "检查";
                break;
            case 2:
                title = "检验";
                break;
            case 4:
                title = "历次诊疗";
                break;
            default:
                title = "未知数据";
                break;
        }
        return title;
    }

    private void readIntent () {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("ConsultingRoomBeanKey");
        recordType = intent.getIntExtra("RECORDTYPE", -1);
        // A missing extra or any other type logs and finishes, leaving consultingRoomBean null for
        // onCreate to check.
        if (serializable instanceof ConsultingRoomBean) {
            consultingRoomBean = (ConsultingRoomBean) serializable;
        } else {
            LogUtils.logMessage("数据有误");
            // finish does not stop onCreate, so onCreate has to test for the null bean itself.
            finish();
        }
    }

    /* 为ListData界面安排容器 */
    private void showFragment () {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }
        Fragment fragment = createFragment();
        if (fragment != null) {
            // replace keeps a single fragment in the container, and commit runs the transaction
            // later rather than at once.
            transaction.replace(R.id.fl_list_data, fragment).commit();
        }
    }

    private void initViews () {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClicked(v));
        TextView titleText = findViewById(R.id.tv_tittle);
        UiUtils.setTextSafe(titleText, getTitleText());
        ImageView faceImage = findViewById(R.id.iv_face_image);
        TextView nameText = findViewById(R.id.tv_name);
        findViewById(R.id.tv_click_to_follow);
        // The follow icon is always shown in its selected state.
        findViewById(R.id.iv_click_to_follow).setSelected(true);
        TextView sexText = findViewById(R.id.tv_sex);
        TextView ageText = findViewById(R.id.tv_age);
        TextView deptText = findViewById(R.id.tv_dept);
        TextView appointText = findViewById(R.id.tv_appointment_time);
        TextView timeText = findViewById(R.id.tv_time);
        TextView typeText = findViewById(R.id.tv_outpatient_flag);
        PatientCard patientCard = consultingRoomBean.getPatientCard();
        if (patientCard != null) {
            String idNumber = patientCard.getIdNumber();

            // Age and sex are read from the "age" and "sex" entries that CommonUtil.parseIdCard
            // returns for the ID number.
            Map<String, String> map = CommonUtil.parseIdCard(idNumber);
            String age = map.get("age");
            String sex = map.get("sex");

            UiUtils.setTextSafe(nameText, patientCard.getName());
            // A non-blank age gets a years suffix, for example "35岁"; a blank one hides the age
            // view.
            if (!CommonUtil.isBlank(age)) {
                UiUtils.setTextSafe(ageText, age + "岁");
            } else {
                ageText.setVisibility(View.GONE);
            }
            // Sex parsed from the ID number wins. Otherwise sexCode "1" shows male and any other
            // non-blank code female, for example "2" gives female; a blank code shows the
            // unknown-sex text.
            if (!CommonUtil.isBlank(sex)) {
                UiUtils.setVisibleText(sexText, sex);
            } else {
                if (!CommonUtil.isBlank(patientCard.getSexCode())) {
                    UiUtils.setTextSafe(sexText,
                            "1".equals(patientCard.getSexCode()) ? "男" : "女");
                } else {
                    UiUtils.setVisibleText(sexText, "性别未知");
                }
            }

        }

        consultingRoomBean.getDoctorInfo();
        // The last inquiry time fills both the appointment and time fields; with no consulting
        // room both keep their layout text.
        ConsultingRoom room = consultingRoomBean.getConsultingRoom();
        if(room != null) {
            UiUtils.setVisibleText(appointText, room.getLastInquiryTime());
            UiUtils.setTextSafe(timeText, room.getLastInquiryTime());
        }
        /* 门诊标志 */
        UiUtils.setTextSafe(typeText, "门诊");
        /* 加载头像 */
        if(consultingRoomBean == null || consultingRoomBean.getPatientInfo() == null) {
            // Without patient info an empty URL is passed, so only the placeholder can show.
            UiUtils.loadImageWithPlaceholder("", faceImage, R.drawable.annet_chat_male);
        } else {
                UiUtils.loadImageWithPlaceholder(consultingRoomBean.getPatientInfo().getHeadImage()
                        , faceImage, R.drawable.annet_chat_male);
        }
    }


    private void onBackClicked (View v) {
        finish();
    }

    /**
     * The bean travels as a Serializable extra, which readIntent checks with instanceof.
     */
    public static void start (Context context, int recordType, ConsultingRoomBean bean) {
        Intent intent = new Intent(context, NetPatientRecoedNew2Activity.class);
        intent.putExtra("RECORDTYPE", recordType);
        intent.putExtra("ConsultingRoomBeanKey", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_net_patient_recoed_2);
        readIntent();
        // Returns before touching views when readIntent has already finished the activity.
        if (consultingRoomBean == null) {
            return;
        }
        initViews();
        // The header is filled before the list fragment is placed.
        showFragment();

    }
}
