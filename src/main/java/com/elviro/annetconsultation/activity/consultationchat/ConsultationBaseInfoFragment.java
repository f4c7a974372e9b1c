/*
 * Shows a full-screen dialog of a patient's base details for the consultation chat, filled from
 * the ConsultingRoomBean that the host activity's intent carries under "ConsultingRoomBeanKey".
 * onCreateView inflates the layout once. initViews then finds the views and wires the clicks, and
 * initData fills them afterwards because it writes into the fields initViews sets. The record
 * shortcuts and the header close the dialog and ask ConsultingChatActivity to open a
 * patient-record tab, while the follow row asks that activity to toggle following.
 * refreshFollowState reads the follow state back from the activity and can be called from outside
 * once the view exists.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class ConsultationBaseInfoFragment extends BaseFullScreenDialogFragment {
    private ConsultingRoomBean consultingRoomBean;
    private View rootView;
    private ImageView faceImage;
    private TextView nameText;
    private TextView followText;
    private ImageView followIcon;
    private TextView sexText;
    private TextView ageText;
    private TextView timeText;
    private TextView outpatientFlagText;
    private TextView prescriptionText;
    private TextView testText;
    private TextView medicalImagingText;
    private TextView recordHistoryText;
    private TextView appointmentTimeText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog be cancelled, for example with the back key, and not only through the
        // close icon.
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is kept in rootView, so a second onCreateView returns it as is, and the
        // views are looked up and the data bound only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_base_info, container, false);
            initViews(rootView);
            initData();
        }
        return rootView;
    }

    private void initData() {

        Serializable consultingRoomBeanSerializable = requireActivity().getIntent().getSerializableExtra("ConsultingRoomBeanKey");
        // If the extra is missing or has another type, an error is logged and the dialog is
        // dismissed before any field is filled.
        if (consultingRoomBeanSerializable instanceof ConsultingRoomBean) {
            consultingRoomBean = (ConsultingRoomBean) consultingRoomBeanSerializable;
        } else {
            LogUtils.logMessage("数据有误");
            dismiss();
            return;
        }

        ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        // The last inquiry time is shown only when the bean holds a consulting room; otherwise the
        // time view keeps the text from the layout.
        if (null != consultingRoom) {
            UiUtils.setTextSafe(timeText, consultingRoom.getLastInquiryTime());
        }

        if (consultingRoomBean.getPatientInfo() != null) {
            UiUtils.loadImageWithPlaceholder(consultingRoomBean.getPatientInfo().getHeadImage(), faceImage, R.drawable.annet_chat_male);
        } else {
            UiUtils.loadImageWithPlaceholder("", faceImage, R.drawable.annet_chat_male);
        }

        if (consultingRoomBean.getPatientCard() != null) {
            PatientCard patientCard = consultingRoomBean.getPatientCard();
            String name = patientCard.getName();
            UiUtils.setTextSafe(nameText, name);
            // Age and sex are derived from the ID number, and the returned map is read by the keys
            // "age" and "sex".
            Map<String, String> map = CommonUtil.parseIdCard(patientCard.getIdNumber());
            String age = map.get("age");
            String sex = map.get("sex");
            UiUtils.setTextSafe(nameText, patientCard.getName());
            // A non-blank age such as "35" is shown as "35岁"; a blank one hides the age view
            // instead of showing an empty label.
            if (!CommonUtil.isBlank(age)) {
                UiUtils.setTextSafe(ageText, age + "岁");
            } else {
                ageText.setVisibility(View.GONE);
            }
            // Sex from the ID number comes first. Next comes the card's sex code, where "1" shows
            // 男 and any other non-blank code shows 女. With neither, an empty text is set.
            if (!CommonUtil.isBlank(sex)) {
                UiUtils.setVisibleText(sexText, sex);
            } else if (!CommonUtil.isBlank(patientCard.getSexCode())) {
                UiUtils.setTextSafe(sexText, "1".equals(patientCard.getSexCode()) ? "男" : "女");
            } else {
                UiUtils.setVisibleText(sexText, "");
            }
            // Objects.equals treats a null inHospital value as not equal to 1, so a card without
            // that value shows the outpatient label 门诊, and only the value 1 shows 住院.
            UiUtils.setTextSafe(outpatientFlagText, Objects.equals(patientCard.getInHospital(), 1) ? "住院" : "门诊");
            // The view held in appointmentTimeText shows the patient card id after the 诊疗卡 label.
            UiUtils.setTextSafe(appointmentTimeText, CommonUtil.joinStrings("诊疗卡：", patientCard.getPatientCardId()));
        }

        TextView medical = rootView.findViewById(R.id.tv_medical);
        View head = rootView.findViewById(R.id.ll_head);

        // For a special consulting room the four record shortcuts are hidden. Unless the doctor's
        // org code is "zbfybjy", the medical entry is also shown and a tap on the header opens tab
        // 4. Other rooms hide the medical entry.
        if (HospitalEngineImpl.getInstance().isSpecialConsultingRoom(consultingRoomBean)) {
            prescriptionText.setVisibility(View.GONE);
            testText.setVisibility(View.GONE);
            medicalImagingText.setVisibility(View.GONE);
            recordHistoryText.setVisibility(View.GONE);

            if (!consultingRoomBean.getDoctorInfo().getOrgCode().equals("zbfybjy")) {
                medical.setVisibility(View.VISIBLE);
                head.setOnClickListener(this::onMedicalRecordClick);
            }


        } else {
            medical.setVisibility(View.GONE);
        }


        // This check runs after the room branch, so when the application name matches this value
        // the four shortcuts are hidden whatever the room type.
        if (CCPApplication.getAppName().equals("粤健康医生端")) {
            prescriptionText.setVisibility(View.GONE);
            testText.setVisibility(View.GONE);
            medicalImagingText.setVisibility(View.GONE);
            recordHistoryText.setVisibility(View.GONE);
        }


    }

    private void initViews(View rootView) {
        ImageView closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this::onCloseClick);

        faceImage = rootView.findViewById(R.id.iv_face_image);
        nameText = rootView.findViewById(R.id.tv_name);
        LinearLayout clickToFollowLayout = rootView.findViewById(R.id.ll_click_to_follow);
        clickToFollowLayout.setOnClickListener(this::onFollowClick);
        followText = rootView.findViewById(R.id.tv_click_to_follow);
        followIcon = rootView.findViewById(R.id.iv_click_to_follow);
        // Runs after followText and followIcon are found because it writes to both; rootView is
        // already assigned at this point, so its guard passes.
        refreshFollowState();
        sexText = rootView.findViewById(R.id.tv_sex);
        ageText = rootView.findViewById(R.id.tv_age);
        TextView deptText = rootView.findViewById(R.id.tv_dept);
        timeText = rootView.findViewById(R.id.tv_time);
        appointmentTimeText = rootView.findViewById(R.id.tv_appointment_time);
        outpatientFlagText = rootView.findViewById(R.id.tv_outpatient_flag);
        prescriptionText = rootView.findViewById(R.id.tv_prescription);
        prescriptionText.setOnClickListener(this::onPrescriptionClick);
        testText = rootView.findViewById(R.id.tv_test);
        testText.setOnClickListener(this::onTestClick);
        medicalImagingText = rootView.findViewById(R.id.tv_medical_imaging);
        medicalImagingText.setOnClickListener(this::onImagingClick);
        recordHistoryText = rootView.findViewById(R.id.tv_record_history);
        recordHistoryText.setOnClickListener(this::onRecordHistoryClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onMedicalRecordClick(View v) {
        // Opens the same tab 4 as the record history shortcut.
        openChatTab(4);
    }

    /**
     * Only asks the activity to toggle; the label and icon here change only when
     * refreshFollowState runs again.
     */
    private void onFollowClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ConsultingChatActivity) {
            ConsultingChatActivity consultingChatActivity = (ConsultingChatActivity) activity;
            consultingChatActivity.toggleFollow();
        }
    }

    private void onPrescriptionClick(View v) {
        openChatTab(1);
    }

    private void onTestClick(View v) {
        openChatTab(2);
    }

    private void onImagingClick(View v) {
        openChatTab(3);
    }

    private void onRecordHistoryClick(View v) {
        openChatTab(4);
    }

    // 关闭弹窗，并让聊天页打开对应的患者资料页（1 处方，2 检验，3 影像，4 病历）
    private void openChatTab(int tabToShow) {
        dismiss();
        if (getActivity() instanceof ConsultingChatActivity) {
            ConsultingChatActivity consultingChatActivity = (ConsultingChatActivity) getActivity();
            consultingChatActivity.openPatientRecord(tabToShow);
        }
    }

    /**
     * Does nothing before the view exists or when the host is not ConsultingChatActivity.
     * Otherwise isVideoOn on the activity picks the 取消关注 or 点击关注 label and sets whether the icon
     * is selected.
     */
    public void refreshFollowState() {
        if (null != rootView && getActivity() instanceof ConsultingChatActivity) {
            boolean following = ((ConsultingChatActivity) getActivity()).isVideoOn();
            followText.setText(following ? "取消关注" : "点击关注");
            followIcon.setSelected(following);
        }
    }
}
