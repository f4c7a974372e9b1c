/*
 * Hosts a caller-supplied Fragment under a header showing the patient, department and last inquiry
 * time from a ConsultingRoomBean. launch passes the Fragment instance through the static
 * pendingFragment field, while the title and bean travel as Intent extras. onCreate then attaches
 * the fragment, clears the field and binds the header. With no pending fragment the activity
 * finishes itself.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.Map;

/**
 * 使用传入的Fragment显示内容，并展示就诊人信息的Activity
 */
public class SzykShowFragmentActivity extends FragmentActivity {

    /**
     * Handoff slot that launch sets and onCreate consumes and nulls. A second launch before
     * onCreate runs replaces the first fragment.
     */
    private static Fragment pendingFragment;
    private ConsultingRoomBean consultingRoomBean;

    /**
     * Expects consultingRoomBean to be non-null, because it is dereferenced before any check. Each
     * of the card, doctor and room parts is optional.
     */
    private void bindRoomInfo() {
        findViewById(R.id.iv_click_to_follow).setSelected(true);
        TextView tv_sex = findViewById(R.id.tv_sex);
        TextView tv_dept = findViewById(R.id.tv_dept);
        TextView tv_age = findViewById(R.id.tv_age);
        TextView tv_time = findViewById(R.id.tv_time);
        TextView tv_outpatient_flag = findViewById(R.id.tv_outpatient_flag);

        PatientCard patientCard = consultingRoomBean.getPatientCard();
        if (patientCard != null) {
            Map<String, String> ageAndSex = CommonUtil.parseIdCard(patientCard.getIdNumber());
            // Age and sex are parsed from the ID number, with sexCode as the fallback for sex.
            String age = ageAndSex.get("age");
            String sex = ageAndSex.get("sex");
            TextView tv_name = findViewById(R.id.tv_name);
            UiUtils.setTextSafe(tv_name,patientCard.getName());
            if (!CommonUtil.isBlank(age)) {
                UiUtils.setTextSafe(tv_age,age + "岁");
            } else tv_age.setVisibility(View.GONE);

            if (!CommonUtil.isBlank(sex)) {
                UiUtils.setVisibleText(tv_sex,sex);
            } else if (!CommonUtil.isBlank(patientCard.getSexCode())) {
                UiUtils.setTextSafe(tv_sex,"1".equals(patientCard.getSexCode()) ? "男" : "女");
            } else UiUtils.setVisibleText(tv_sex,"性别未知");
        }

        DoctorInfo doctorCard = consultingRoomBean.getDoctorInfo();
        if (doctorCard != null) {
            UiUtils.setTextSafe(tv_dept,doctorCard.getDepartment());
        }

        ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        if (consultingRoom != null) {
            TextView tv_appointment_time = findViewById(R.id.tv_appointment_time);
            // The last inquiry time fills both the appointment view and the time view.
            UiUtils.setVisibleText(tv_appointment_time,consultingRoom.getLastInquiryTime());
            UiUtils.setTextSafe(tv_time,consultingRoom.getLastInquiryTime());
        }

        // 门诊
        UiUtils.setTextSafe(tv_outpatient_flag,"门诊");

        // 头像
        ImageView iv_face_image = findViewById(R.id.iv_face_image);
        // Without patient info, an empty URL is loaded so the male placeholder shows.
        if (consultingRoomBean != null && consultingRoomBean.getPatientInfo() != null) {
            UiUtils.loadImageWithPlaceholder(consultingRoomBean.getPatientInfo().getHeadImage(),
                    iv_face_image, R.drawable.annet_chat_male);
        } else UiUtils.loadImageWithPlaceholder("", iv_face_image, R.drawable.annet_chat_male);
    }

    private void onBackClick(View v) {
        // 关闭当前页面
        finish();
    }

    /**
     * The bean is read back in onCreate with getSerializableExtra, so it has to survive
     * Serializable transport.
     */
    public static void launch(Context context, Fragment visibleFragment, String title, ConsultingRoomBean consultingRoomBean) {
        pendingFragment = visibleFragment;
        Intent intent = new Intent(context, SzykShowFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("consultingRoomBean", consultingRoomBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.szyk_activity_static_fragment);
        View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this::onBackClick);
        Intent intent = getIntent();
        if (intent != null) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(intent.getStringExtra("title"));
            consultingRoomBean = (ConsultingRoomBean) intent.getSerializableExtra("consultingRoomBean");
        }
        // Clearing the field means a later onCreate, such as one after recreation, finds null and
        // finishes.
        if (pendingFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_context, pendingFragment)
                    .commit();
            pendingFragment = null;
        } else finish(); // 没有待加载的fragment
        bindRoomInfo();
    }
}
