/*
 * Builds a button, labelled "邀请医生", that opens SelectDoctorActivity for a result with request code
 * 722. When the picker returns RESULT_OK with a NetHospitalUserInfo under "selectDoctor", the
 * button posts a JSON body to the invite endpoint while a waiting dialog shows. The body holds
 * three keys: doctorId, and the room's consultingRoomNo and orgCode. Only a response whose code is
 * 0 shows the success toast.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import android.app.Activity;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.fragment.finddoctor.SelectDoctorActivity;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;

public class InviteDoctorButton extends CardButtonBean<Runnable> {
    public InviteDoctorButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getDoctorIcon(), "邀请医生");
        setExpand(() -> SelectDoctorActivity.startForResult(activity, 722, (requestCode, resultCode, data) -> {
            // A cancelled or otherwise unsuccessful pick ends here without any request or toast.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            Serializable selectDoctor = data.getSerializableExtra("selectDoctor");
            // The instanceof test also turns away a missing extra, since null is never an
            // instance, so only a real doctor object leads to a request.
            if (selectDoctor instanceof NetHospitalUserInfo) {
                NetHospitalUserInfo doctorInfo = (NetHospitalUserInfo) selectDoctor;

                String url = "https://server.example/doctor/pullDoctorToGroup";//邀请医生地址
                HashMap<String, String> json = new HashMap<>();
                json.put("doctorId", doctorInfo.getInfo().getDoctorId());
                json.put("consultingRoomNo", activity.getConsultingRoomBean().getConsultingRoom().getConsultingRoomNo());
                json.put("orgCode", activity.getConsultingRoomBean().getConsultingRoom().getOrgCode());
                // The dialog is shown before the request and dismissed first thing in both the
                // success and error callbacks, so it never outlives the request.
                DialogUtil.showWaitingDialog(activity);
                VolleyRequestManager.getInstance().postJsonWithBody(url, jsonObject -> {
                    DialogUtil.dismissAll();
                    // A missing code defaults to -1 and so counts as a failure, the same as any
                    // non-zero code.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        //只关心请求结果，不处理数据
                        ToastUtils.show("邀请成功");
                    } else {
                        ToastUtils.show("邀请失败");
                    }
                }, error -> {
                    DialogUtil.dismissAll();
                    ToastUtils.show("邀请失败");
                    // Network errors are logged as well as shown as a failure toast, while a
                    // non-zero code only shows the toast.
                    LogUtils.debug(error);
                }, json);
            }
        }));
    }
}
