/*
 * Adds a card button that opens the prescription page for the current inquiry in the in-app web
 * view. The page is chosen by the cached selected hospital. The constructor calls getRunnable
 * once, which reads the inquiry number and the static request token at that moment and captures
 * them in the returned Runnable. Later changes to either value are therefore not seen when the
 * button is pressed. For "szlh", the action checks room type and prescribing permission before
 * opening the page through ActionRunner; for other hospitals it maps the org code to a URL.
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
import com.elviro.annetconsultation.utils.ToastUtil;
import com.annimon.stream.Optional;

public class ViewPrescriptionFunction extends CardButtonBean<Runnable> {

    private final ConsultingChatActivity activity;

    public ViewPrescriptionFunction(ConsultingChatActivity activity) {
        super(ChatMenuIconProvider.getConsultCheck(),
                activity.getString(R.string.released_record));
        // The field has to be assigned before getRunnable runs, because getRunnable reads it
        // straight away.
        this.activity = activity;
        setExpand(getRunnable());
    }

    private Runnable getRunnable() {
        // Each map step turns a null into an empty Optional, so a missing InquiryBO, Inquiry or
        // number gives null, and string concatenation then writes the text "null" into the URL.
        String inquiryNo = Optional.of(activity.getConsultingRoomBean()).map(ConsultingRoomBean::getInquiryBO).map(InquiryBO::getInquiry).map(Inquiry::getInquiryNo).orElseGet(() -> null);
        String token = JsonObjectRequest.token;
        // The hospital check happens once, at construction, so the kind of action this button
        // performs is fixed for its lifetime.
        if (CacheNetHospital.isSameHospital("szlh")) {
            return () -> {
                // Room type 3 is refused with a toast before any permission check.
                if (activity.getRoomType() == 3) {
                    ToastUtil.showMessage("义诊不能开单");
                    return;
                }
                // A missing doctor info or permission value falls back to true, so only an
                // explicit false blocks the page.
                if (!Optional.of(activity.getConsultingRoomBean()).map(ConsultingRoomBean::getDoctorInfo).map(DoctorInfo::getPrescribeAuth).orElseGet(() -> true)) {
                    ToastUtil.showMessage("暂无开单权限");
                    return;
                }
                new ActionRunner(activity).run(() -> {
                    String url = "https://portal.consult.example/szlhPage/stopAdvise/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    X5WebViewActivity.start(activity, url);
                });
            };
        }
        return () -> {
            String url;
            // The org code is read when the button is pressed, not at construction; a null code
            // would make this String switch throw a NullPointerException.
            switch (CacheNetHospital.getSelectHospitalOrgCode()) {
                case "5gyyy":
                    url = "https://portal.consult.example/commonuserpages/demo/5ghospital/recipe/appViewRecipe/recipeList.html?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "fdzs":
                    url = "https://portal.consult.example/fdzsyyPages/app/viewRecipe/recipeList.html?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "cmccyjk":
                    url = "https://portal.consult.example/cmcc/mobileStopAdvise/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "gywy":
                    url = "https://portal.consult.example/gywyPages/doctor/visitRecipe/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "ynszlyy":
                    url = "https://portal.consult.example/ynszlyyPages/doctor/visitRecipe/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "szsykyy":
                    url = "https://portal.consult.example/hospitalpages/" + "szsykyyPage" + "/visitRecipe/#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "qdsdsrmyy":
                    url = "https://portal.consult.example/qdsdsrmyyPages/app/viewRecipe/recipeList.html?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "bdsdyzxyy":
                    url = "https://portal.consult.example/bdsdyzxyy/app/viewRecipe/recipeList.html?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "ynxwyfyy":
                    url = "https://portal.consult.example/ynxwyfyyPages/app/viewRecipe/recipeList.html?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                case "szlgzxyy":
                    url = "https://portal.consult.example/lgzxyypages/doctorsAdvice/stopAdvise/index.html#/?inquiryNo=" + inquiryNo + "&token=" + token;
                    break;
                // For an org code not listed here, the action returns without opening a page and
                // shows no toast.
                default:
                    return;
            }
            X5WebViewActivity.start(activity, url);
        };
    }
}
