/*
 * Adds a card button that opens a pre-diagnosis form for the current consulting room in the in-app
 * web view. Its label depends on whether the cached selected hospital matches "5gyyy". When the
 * action runs, it reads the room bean from the activity and asks ConsultingRoomEngine.getpathLink
 * to turn the form path, room number and doctor id into a link. The returned link opens in
 * X5WebViewActivity, and an error shows a data-error toast instead.
 */
package com.elviro.annetconsultation.activity.consultationchat.function;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.consultationchat.ChatMenuIconProvider;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.data.CacheNetHospital;
import com.elviro.annetconsultation.engine.ConsultingRoomEngine;
import com.elviro.annetconsultation.utils.ToastUtil;

public class PreDiagnosisFunction extends CardButtonBean<Runnable> {

    public PreDiagnosisFunction(ConsultingChatActivity activity) {
        // The label is chosen once, at construction; changing the selected hospital later does not
        // relabel an existing button.
        super(ChatMenuIconProvider.getReport(), CacheNetHospital.isSameHospital("5gyyy") ? "预诊单" : "问卷");
        setExpand(() -> {
            // The bean is read when the button is pressed, so the link uses the room and doctor as
            // they are at that moment.
            ConsultingRoomBean bean = activity.getConsultingRoomBean();
            boolean newUrl = true;
            if (newUrl) {
                String roomId = bean.getConsultingRoom().getConsultingRoomNo();
                String doctorId = bean.getDoctorInfo().getDoctorId();
                String path = "https://portal.consult.example/proxy/deepaintServer/consultationPreForm/#/pages/preform/index";
                // The link arrives asynchronously, and the web view is started only from
                // onSuccess; an error leaves the user on the chat with a toast.
                ConsultingRoomEngine.getpathLink(path, roomId, doctorId, "", "", new ValueCallBack<String>() {
                    @Override
                    public void onError(int errNo, String msg) {
                        ToastUtil.showMessage("数据异常");
                    }

                    @Override
                    public void onSuccess(String value) {
                        // The string returned by getpathLink is used as the complete page address.
                        X5WebViewActivity.startWithTitle(activity, value, "预诊单");
                    }
                });
            } else {
                PatientCard patientCard = bean.getPatientCard();
                DoctorInfo doctorInfo = bean.getDoctorInfo();
                // The query string needs both the patient card and the doctor info, so if either
                // is null a toast is shown and no page opens.
                if (patientCard == null || doctorInfo == null) {
                    ToastUtil.showMessage("数据异常");
                    return;
                }
                // The token is whatever static value JsonObjectRequest holds at click time.
                X5WebViewActivity.startWithTitle(activity,
                        "https://portal.consult.example/consultationPreForm/index.html/#/pages/diseasedetail2?project_id=PROJECT_ID&client=1"
                                + "&pat_no=" + patientCard.getPatientCardNo()
                                + "&hospital_code=" + doctorInfo.getOrgCode()
                                + "&pat_name=" + patientCard.getName()
                                + "&pat_identity=" + patientCard.getIdNumber()
                                + "&token=" + JsonObjectRequest.token, "预诊单");
            }
        });
    }
}
