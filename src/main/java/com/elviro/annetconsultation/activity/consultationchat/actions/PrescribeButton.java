/*
 * Builds a prescribe button whose action is chosen once, when the button is constructed. The
 * inquiry number and the login token are captured at that moment, and the server switch picks
 * between two flows. For the "szlh" server, it refuses free-clinic rooms, checks the doctor's
 * prescribing permission and opens the order page through ActionRunner. Every other server gets a
 * recipe page address chosen by server code, and a code with no case does nothing. Both flows open
 * a web page whose query string carries inquiryNo and token.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import android.text.TextUtils;

import com.android.volley.toolbox.TokenHolder;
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

public class PrescribeButton extends CardButtonBean<Runnable> {
    /**
     * The activity is kept because the szlh flow reads the room type and room bean at click time.
     */
    private final ConsultingChatActivity activity;

    public PrescribeButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getCheckIcon(), activity.getString(R.string.prescribe_str));
        this.activity = activity;
        setExpand(createAction());
    }

    private Runnable createAction() {
        // The Optional chain yields null if the room bean, its inquiry data or the inquiry is
        // null. In that case, string concatenation puts the text "null" into the inquiryNo
        // parameter.
        String inquiryNo = Optional.ofNullable(activity.getConsultingRoomBean())
                .map(ConsultingRoomBean::getInquiryBO)
                .map(InquiryBO::getInquiry)
                .map(Inquiry::getInquiryNo)
                .orElseGet(() -> null);
        // The token is copied into a local and captured by the lambda, so a token that changes
        // after construction is not seen by this button.
        String token = TokenHolder.token;
        if (FeatureSwitch.isServer("szlh")) {
            return () -> prescribeWithAuth(inquiryNo, token);
        } else {
            return () -> openRecipePage(inquiryNo, token);
        }
    }

    private void openOrderPage(String inquiryNo,String token) {
        // For example, inquiryNo "A1" and token "t" give a URL ending in
        // "#/?inquiryNo=A1&token=t".
        String url = "https://server.example/szlhPage/order/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
        X5WebViewActivity.start(activity, url);
    }

    private void prescribeWithAuth(String inquiryNo, String token) {
        // room type 3 is a free clinic, where no prescriptions are issued
        if (activity.getRoomType() == 3) {
            ToastUtils.show("义诊不能开单");
            return;
        }
        // A missing room bean, missing doctor info or null permission value all fall back to true,
        // so prescribing is blocked only by an explicit false.
        boolean prescribeAuth = Optional.ofNullable(activity.getConsultingRoomBean())
                .map(ConsultingRoomBean::getDoctorInfo)
                .map(DoctorInfo::getPrescribeAuth)
                .orElseGet(() -> true);
        if (prescribeAuth) {
            // ActionRunner runs the callback straight away, so this opens the order page at once.
            new ActionRunner(activity).run(() -> openOrderPage(inquiryNo, token));
        } else {
            ToastUtils.show("暂无开单权限");
        }
    }

    private void openRecipePage(String inquiryNo,String token) {
        String url = null;
        String hospitalCode = FeatureSwitch.getServerCode();
        // Switching on a String throws NullPointerException when the value is null, so the server
        // code must be set before this runs.
        switch (hospitalCode) {
            case "ynszlyy":
                url = "https://server.example/ynszlyyPages/doctor/recipe/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "szsykyy":
                url = "https://server.example/hospitalpages/szsykyyPage/recipe/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "qdhjqxzx":
                url = "https://server.example/hospitalpages/qdhjqxzx/recipe/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                break;

            case "bdsdyzxyy":
                url = "https://server.example/bdsdyzxyy/app/writeRecipe/write-recipe.html?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "ynxwyfyy":
                url = "https://server.example/ynxwyfyyPages/app/writeRecipe/write-recipe.html?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "gywy":
                url = "https://server.example/gywyPages/doctor/recipe/#/?inquiryNo=" + inquiryNo + "&token=" + token;
                break;

            case "qdsdsrmyy":
                url = "https://server.example/qdsdsrmyyPages/app/writeRecipe/write-recipe.html?inquiryNo=" + inquiryNo + "&token=" + token;
                break;

            case "szlgzxyy":
                url = "https://server.example/lgzxyypages/doctorsAdvice/order/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "fdzs":
                url = "https://server.example/fdzsyyPages/app/writeRecipe/write-recipe.html?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "5gyyy":
                url = "https://server.example/commonuserpages/demo/5ghospital/recipe/appWriteRecipe/write-recipe.html?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
            case "cmccyjk":
                url = "https://server.example/cmcc/mobileOrder/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                break;
        }
        // Server codes without a case leave url null, so the click quietly does nothing.
        if (TextUtils.isEmpty(url)){
            return;
        }
        X5WebViewActivity.start(activity, url);
    }
}
