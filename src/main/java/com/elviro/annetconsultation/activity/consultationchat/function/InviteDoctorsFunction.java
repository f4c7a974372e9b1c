/*
 * Adds a chat-menu card button that lets the doctor pull another doctor into the current
 * consulting room. When its action runs, it opens SelectDoctorActivity with request code 722. If a
 * doctor comes back, it posts that doctor's id together with the room number and org code taken
 * from the activity's consulting room bean. A progress dialog covers the request, and a toast
 * reports success or failure.
 */
package com.elviro.annetconsultation.activity.consultationchat.function;

import android.app.Activity;

import com.elviro.annetconsultation.activity.consultationchat.ChatMenuIconProvider;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.fragment.finddoctor.SelectDoctorActivity;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;

public class InviteDoctorsFunction extends CardButtonBean<Runnable> {


    public InviteDoctorsFunction(ConsultingChatActivity activity) {
        super(ChatMenuIconProvider.getDoctor(), "邀请医生");
        // The whole flow is wrapped in a Runnable handed to the base class, so nothing starts
        // until that Runnable is invoked.
        setExpand(() -> {
            SelectDoctorActivity.startForResult(activity, 722, (requestCode, resultCode, data) -> {
                // A cancelled or failed pick returns here, before the result intent is touched, so
                // no request is sent.
                if (resultCode != Activity.RESULT_OK) return;
                Serializable selectDoctor = data.getSerializableExtra("selectDoctor");
                // The instanceof test also rejects a null extra, so a result without a selected
                // doctor is ignored with no toast.
                if (selectDoctor instanceof NetHospitalUserInfo) {
                    NetHospitalUserInfo info = (NetHospitalUserInfo) selectDoctor;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("doctorId", info.getInfo().getDoctorId());
                    params.put("consultingRoomNo", activity.getConsultingRoomBean().getConsultingRoom().getConsultingRoomNo());
                    params.put("orgCode", activity.getConsultingRoomBean().getConsultingRoom().getOrgCode());
                    // The dialog is opened before the request and closed in both the response and
                    // error callbacks, so either outcome dismisses it.
                    CommandTools.showProgressDialog(activity);
                    // The params map is cast to Object, which makes Java pick the getRequestByPOST
                    // overload that takes an Object body.
                    VolleyHelper.getInstance().getRequestByPOST("https://portal.consult.example/doctor/pullDoctorToGroup",
                            response -> {
                                CommandTools.closeProgressDialog();
                                // A response without a "code" field falls back to -1 and counts as
                                // a failure; only exactly 0 is a success.
                                int code = response.optInt("code", -1);
                                if (code == 0) {
                                    ToastUtil.showMessage("邀请成功");
                                } else {
                                    ToastUtil.showMessage("邀请失败");
                                }
                            }, error -> {
                                CommandTools.closeProgressDialog();
                                ToastUtil.showMessage("邀请失败");
                                // The error is logged only after the user has already been shown
                                // the failure toast.
                                LogUtil.d(error);
                            }, (Object) params);
                }
            });
        });
    }

}
