/*
 * Builds a menu card whose tap reads the nurse appointment from the activity's current
 * consulting-room bean. It opens that appointment's details page, or shows a toast when there is
 * none.
 */
package com.elviro.annetconsultation.activity.consultationchat.menu;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.nurseappointmentdetails.NurseAppointmentDetailsActivity;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.util2.ToastUtils;

/**
 * 诊室菜单“护理服务”：本诊室的上门护理预约详情。
 */
public class NurseServiceButton extends CardButtonBean<Runnable> {

    public NurseServiceButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getFollowIcon(), "护理服务");
        setExpand(() -> {
            // The room bean is read when the card is tapped, not when it is built, so an
            // appointment set later is still found; a null bean counts as no appointment.
            AppointNurseBO appointment = activity.getConsultingRoomBean() == null ? null
                    : activity.getConsultingRoomBean().getAppointNurseBO();
            if (appointment == null) {
                ToastUtils.show("暂无护理预约");
                return;
            }
            NurseAppointmentDetailsActivity.start(activity, appointment);
        });
    }
}
