/*
 * Builds the chat card button that opens a hospital-specific web page for the current inquiry in
 * the X5 web view. The action is chosen once, at construction. For the "szlh" hospital, a
 * room-type check and a prescribing-permission check run before ActionRunner opens the page. For
 * other hospitals, the hospital code picks a URL and an unknown code does nothing. Both paths pass
 * the inquiry number and token as query parameters.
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
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import com.annimon.stream.Optional;

public class StopAdviseButton extends CardButtonBean<Runnable> {

    private final ConsultingChatActivity activity;

    public StopAdviseButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getMedicIcon(),activity.getString(R.string.released_record));
        this.activity = activity;
        Runnable runnable = createAction();
        setExpand(runnable);
    }

    private Runnable createAction() {
        // inquiryNo and token are read once, when the button is built. Later changes to the room
        // bean or to JsonObjectRequest.token are not seen on click.
        String inquiryNo = Optional.ofNullable(activity.getConsultingRoomBean())
                .map(ConsultingRoomBean::getInquiryBO)
                .map(InquiryBO::getInquiry)
                .map(Inquiry::getInquiryNo)
                .orElseGet(() -> null);
        String token = JsonObjectRequest.token;

        // FeatureSwitch.isHospital is evaluated here, so a later change of the hospital switch
        // does not change which lambda runs.
        return FeatureSwitch.isHospital("szlh")
                ? () -> checkAndOpenStopAdvise(inquiryNo, token)
                : () -> openStopAdviseByHospital(inquiryNo, token);
    }

    private void openStopAdvisePage(String inquiryNo, String token) {
        // A null inquiryNo or token is concatenated as the text "null"; neither value is
        // URL-encoded.
        String url = "https://hospital.example/szlhPage/stopAdvise/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
        X5WebViewActivity.start(activity, url);
    }

    private void checkAndOpenStopAdvise(String inquiryNo, String token) {
        // Room type 3 shows a toast and returns before the permission check, so such rooms never
        // reach the page.
        if (activity.getRoomType() == 3) {
            ToastUtils.show("义诊不能开单");
            return;
        }

        // The default true means a missing room bean, missing doctor info or null flag lets the
        // doctor through; only an explicit false blocks.
        Boolean hasPrescribeAuth = Optional.ofNullable(activity.getConsultingRoomBean())
                .map(ConsultingRoomBean::getDoctorInfo)
                .map(DoctorInfo::getPrescribeAuth)
                .orElseGet(() -> true); // 默认返回 true

        if (!hasPrescribeAuth) {
            ToastUtils.show("暂无开单权限");
            return;
        }

        // Both checks above must pass before the page task is handed to ActionRunner.
        new ActionRunner(activity).run(() -> openStopAdvisePage(inquiryNo, token));
    }

    private void openStopAdviseByHospital(String inquiryNo, String token) {
        // url starts empty, but each matched case replaces it, so only a known code reaches
        // X5WebViewActivity.start.
        String url = "";
        // Switching on a String throws NullPointerException when getHospitalCode returns null.
        switch (FeatureSwitch.getHospitalCode()) {

            case "szlgzxyy":
                url = "https://hospital.example/lgzxyypages/doctorsAdvice/stopAdvise/index.html#/" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "ynszlyy":
                url = "https://hospital.example/ynszlyyPages/doctor/visitRecipe/index.html#/" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            // This case and "qdsdsrmyy" put the "?" inside the base string while the others append
            // it, so the query text ends up in the same form in every case.
            case "5gyyy":
                url = "https://hospital.example/commonuserpages/demo/5ghospital/recipe/appViewRecipe/recipeList.html?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "ynxwyfyy":
                url = "https://hospital.example/ynxwyfyyPages/app/viewRecipe/recipeList.html" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "fdzs":
                url = "https://hospital.example/fdzsyyPages/app/viewRecipe/recipeList.html" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "cmccyjk":
                url = "https://hospital.example/cmcc/mobileStopAdvise/index.html#/" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "szsykyy":
                url = "https://hospital.example/hospitalpages/szsykyyPage/visitRecipe/#/" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "qdhjqxzx":
                url = "https://hospital.example/hospitalpages/qdhjqxzx/stopAdvise/index.html#/" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "gywy":
                url = "https://hospital.example/gywyPages/doctor/visitRecipe/index.html#/" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;

            case "qdsdsrmyy":
                url = "https://hospital.example/qdsdsrmyyPages/app/viewRecipe/recipeList.html?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;


            case "bdsdyzxyy":
                url = "https://hospital.example/bdsdyzxyy/app/viewRecipe/recipeList.html" + "?" + "inquiryNo=" + inquiryNo + "&" + "token=" + token;
                break;
            // Any hospital code without a case returns here, so the button does nothing visible
            // for it.
            default:
                return;
        }
        X5WebViewActivity.start(activity, url);
    }

}
