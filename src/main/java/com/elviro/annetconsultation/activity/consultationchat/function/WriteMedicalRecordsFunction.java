/*
 * Adds a card button that opens the medical-record writing page for the current inquiry in the
 * in-app web view. The constructor sets the activity field and then calls getRunnable once. For
 * "szlh", getRunnable captures the inquiry number and token at that moment and checks permission
 * only when the button is pressed. For other hospitals, the URL is built at click time: "szsykyy"
 * has its own page, and every other code goes through getWriteMedicalRecordsUrl. That method packs
 * token, doctor and inquiry fields into Base64-encoded JSON appended to a fixed address, and an
 * empty result shows a toast instead.
 */
package com.elviro.annetconsultation.activity.consultationchat.function;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.consultationchat.ChatMenuIconProvider;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.consultationchat.actions.ActionRunner;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Inquiry;
import com.elviro.annetconsultation.bean.InquiryBO;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.data.CacheNetHospital;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.annimon.stream.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class WriteMedicalRecordsFunction extends CardButtonBean<Runnable> {
    private final ConsultingChatActivity activity;

    public WriteMedicalRecordsFunction(ConsultingChatActivity activity) {
        super(ChatMenuIconProvider.getConsultRecords(), activity.getString(R.string.write_record));
        // This must come before getRunnable, which reads the activity during the call.
        this.activity = activity;
        setExpand(getRunnable());
    }

    private Runnable getRunnable() {
        if (CacheNetHospital.isSameHospital("szlh")) {
            String inquiryNo = Optional.of(activity.getConsultingRoomBean()).map(ConsultingRoomBean::getInquiryBO).map(InquiryBO::getInquiry).map(Inquiry::getInquiryNo).orElseGet(() -> null);
            String token = JsonObjectRequest.token;
            return () -> {
                // Writing records is gated by the same prescribing flag, and a missing doctor info
                // or flag counts as allowed.
                if (!Optional.of(activity.getConsultingRoomBean()).map(ConsultingRoomBean::getDoctorInfo).map(DoctorInfo::getPrescribeAuth).orElseGet(() -> true)) {
                    ToastUtil.showMessage("暂无写病历权限");
                    return;
                }
                new ActionRunner(activity).run(() -> {
                    String url = "https://portal.consult.example/szlhPage/medicineRecord/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    X5WebViewActivity.start(activity, url);
                });
            };
        }
        return () -> {
            String url;
            switch (CacheNetHospital.getSelectHospitalOrgCode()) {
                case "szsykyy":
                    // This branch uses a direct getter chain, so a null InquiryBO or Inquiry
                    // throws a NullPointerException at click time instead of producing "null".
                    String InquiryNo = activity.getConsultingRoomBean().getInquiryBO().getInquiry().getInquiryNo();
                    // This page takes its token from JsonObjectRequest.getToken() rather than the
                    // token field read on the other paths.
                    url = "https://portal.consult.example/hospitalpages/" + "szsykyyPage" + "/medicRecord/index.html#/?inquiryNo=" + InquiryNo + "&token=" + JsonObjectRequest.getToken();
                    break;
                default:
                    // This can return "", and then a toast is shown instead of the web view.
                    url = getWriteMedicalRecordsUrl();
                    if (StringUtil.StringisEmpty(url)) {
                        ToastUtil.showMessage("病历页面地址为空");
                        return;
                    }
            }
            X5WebViewActivity.start(activity, url);
        };
    }

    /*获取写病历的链接*/
    private String getWriteMedicalRecordsUrl() {
        // The bean is read at click time, so the parameters reflect the current room state.
        ConsultingRoomBean bean = activity.getConsultingRoomBean();
        String inquiryNo = Optional.of(bean).map(ConsultingRoomBean::getInquiryBO).map(InquiryBO::getInquiry).map(Inquiry::getInquiryNo).orElseGet(() -> null);

        String token = JsonObjectRequest.token;

        // An empty string tells the caller to show a toast; a null or empty inquiry number or
        // token both lead here.
        if (StringUtil.StringisEmpty(inquiryNo) || StringUtil.StringisEmpty(token)) return "";
        String BASE_URL = "https://portal.consult.example/commonuserpages/doctor/h5/casehistory/writemedicalrecords/#/pages/index?params=";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // Doctor info may be missing; only the inquiry number and the token are checked
        // above.
        params.put("orgCode", Optional.of(bean).map(ConsultingRoomBean::getDoctorInfo).map(DoctorInfo::getOrgCode).orElseGet(() -> null));
        params.put("doctorId", Optional.of(bean).map(ConsultingRoomBean::getDoctorInfo).map(DoctorInfo::getDoctorId).orElseGet(() -> null));
        // The two fixed values "INQUIRY" and "CLINC" are sent exactly as written.
        params.put("relationalType", "INQUIRY");
        params.put("relationalNo", inquiryNo);
        params.put("deptType", "CLINC");
        GsonBuilder builder = new GsonBuilder();
        // Expose filtering affects only fields of reflected objects; a HashMap is written entry by
        // entry, and entries with null values are omitted unless null serialization is enabled.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String paramsJson = gson.toJson(params);
        // For example, the map becomes JSON such as {"relationalType":"INQUIRY",...}, that JSON is
        // Base64-encoded by StringUtil.getBase64, and the result is appended after "params=".
        return BASE_URL + StringUtil.getBase64(paramsJson);
    }
}
