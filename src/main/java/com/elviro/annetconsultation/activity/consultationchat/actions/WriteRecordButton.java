/*
 * Builds the chat card button that opens a medical-record writing page in the X5 web view. For the
 * "szlh" hospital, the action captures the inquiry number and token at construction and checks the
 * prescribing permission before ActionRunner opens the page. For other hospitals, openRecordPage
 * runs at click time. There, "szsykyy" gets its own URL, and every other code gets a common page
 * whose parameters buildMedicalRecordUrl writes as JSON, Base64-encoded into the query.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Inquiry;
import com.elviro.annetconsultation.bean.InquiryBO;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import com.annimon.stream.Optional;

import java.util.HashMap;
import java.util.Map;

public class WriteRecordButton extends CardButtonBean<Runnable> {

    private final ConsultingChatActivity activity;

    public WriteRecordButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getConsultRecordsIcon(), activity.getString(R.string.write_record));
        this.activity = activity;
        setExpand(createAction());
    }

    private Runnable createAction() {
        // The branch is fixed when the button is built; only the szlh lambda freezes inquiryNo and
        // token, while the other reads them on each click.
        if (FeatureSwitch.isHospital("szlh")) {
            String inquiryNo = Optional.ofNullable(activity.getConsultingRoomBean()).map(ConsultingRoomBean::getInquiryBO).map(InquiryBO::getInquiry).map(Inquiry::getInquiryNo).orElseGet(() -> null);
            String token = JsonObjectRequest.token;
            return () -> checkAndOpenRecord(inquiryNo, token);
        } else {
            return () -> openRecordPage();
        }
    }

    /**
     * Returns "" when inquiryNo or token is blank. openRecordPage then shows a toast instead of
     * starting the web view.
     */
    private String buildMedicalRecordUrl() {
        ConsultingRoomBean consultingRoomBean = activity.getConsultingRoomBean();
        String inquiryNo = Optional.ofNullable(consultingRoomBean).map(ConsultingRoomBean::getInquiryBO).map(InquiryBO::getInquiry).map(Inquiry::getInquiryNo).orElseGet(() -> null);
        String token = JsonObjectRequest.token;
        
        if (CommonUtil.isBlank(inquiryNo) || CommonUtil.isBlank(token)) {
            return "";
        }
        
        // The map becomes the JSON payload; relationalType and deptType are fixed strings, and
        // relationalNo repeats the inquiry number.
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // DoctorInfo may be missing; only inquiry and token are checked above.
        map.put("orgCode", Optional.ofNullable(consultingRoomBean.getDoctorInfo()).map(DoctorInfo::getOrgCode).orElseGet(() -> null));
        map.put("doctorId", Optional.ofNullable(consultingRoomBean.getDoctorInfo()).map(DoctorInfo::getDoctorId).orElseGet(() -> null));
        map.put("relationalType", "INQUIRY");
        map.put("relationalNo", inquiryNo);
        map.put("deptType", "CLINC");
        
        // Gson does not write null map values by default, so a missing orgCode or doctorId is left
        // out of the JSON rather than sent as null. The Expose filter acts on object fields, not
        // on this map's entries.
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        com.google.gson.Gson gson = gsonBuilder.create();
        
        // The JSON text is Base64-encoded from its UTF-8 bytes and appended after params= as it
        // is.
        String param = CommonUtil.base64EncodeUtf8(gson.toJson(map));
        return "https://hospital.example/commonuserpages/doctor/h5/casehistory/writemedicalrecords/#/pages/index?params=" + param;
    }

    private void openMedicineRecordPage(String inquiryNo, String token) {
        String url = "https://hospital.example/szlhPage/medicineRecord/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
        X5WebViewActivity.start(activity, url);
    }

    private void checkAndOpenRecord(String inquiryNo, String token) {
        // Only an explicit false blocks; an absent bean, doctor info or flag defaults to allowed.
        Boolean hasPrescribeAuth = Optional.ofNullable(activity.getConsultingRoomBean()).map(ConsultingRoomBean::getDoctorInfo).map(DoctorInfo::getPrescribeAuth).orElseGet(() -> true);
        if (!hasPrescribeAuth) {
            ToastUtils.show("暂无写病历权限");
            return;
        }
        new ActionRunner(activity).run(() -> openMedicineRecordPage(inquiryNo, token));
    }

    private void openRecordPage() {
        String url = "";
        switch (FeatureSwitch.getHospitalCode()) {
            case "szsykyy":
                // This branch reads the inquiry without null checks and takes the token from
                // JsonObjectRequest.getToken() rather than JsonObjectRequest.token.
                url = "https://hospital.example/hospitalpages/szsykyyPage/medicRecord/#/?inquiryNo=" + activity.getConsultingRoomBean().getInquiryBO().getInquiry().getInquiryNo() + "&token=" + JsonObjectRequest.getToken();
                break;
            default:
                // buildMedicalRecordUrl reads the room bean and token at click time, so values set
                // after construction are used here.
                url = buildMedicalRecordUrl();
                // A blank result means the inquiry number or token was missing; the toast replaces
                // opening an empty page.
                if (CommonUtil.isBlank(url)) {
                    ToastUtils.show("病历页面地址为空");
                    return;
                }
                break;
        }
        X5WebViewActivity.start(activity, url);
    }

}
