/*
 * Builds a button that opens the pre-consultation form page. ConsultApi.getJointPath combines a
 * fixed page address with the room number, the doctor id and two empty strings. The page address
 * it returns is opened in X5WebViewActivity, and a request error shows a data-error toast.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.util2.ToastUtils;

public class PreConsultFormButton extends CardButtonBean<Runnable> {
    public PreConsultFormButton(ConsultingChatActivity activity) {
        // The label is chosen once, at construction: "预诊单" when the server switch is "5gyyy",
        // otherwise "问卷".
        super(ChatIconRes.getReportSmallIcon(), FeatureSwitch.isServer("5gyyy") ? "预诊单" : "问卷");
        setExpand(() -> openPreForm(activity));
    }

    private void openPreForm(ConsultingChatActivity activity) {
        // The room bean is read when the action runs, not at construction, so the ids sent are
        // those of the room at click time.
        ConsultingRoomBean mConsultingRoomBean = activity.getConsultingRoomBean();
        ConsultApi.getJointPath("https://server.example/proxy/deepaintServer/consultationPreForm/#/pages/preform/index",
                mConsultingRoomBean.getConsultingRoom().getConsultingRoomNo(), mConsultingRoomBean.getDoctorInfo().getDoctorId(), "", "",
                new ValueCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // The page title is always "预诊单", even when the button's label reads "问卷".
                        X5WebViewActivity.startWithTitle(activity, s, "预诊单");
                    }

                    @Override
                    public void onError(int i, String s) {
                        ToastUtils.show("数据异常");
                    }
                });
    }
}
