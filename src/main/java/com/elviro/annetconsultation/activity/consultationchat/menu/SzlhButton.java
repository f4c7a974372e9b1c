/*
 * Builds a menu card whose expand action, a Runnable run when tapped, asks the consulting-room
 * activity to open its patient-record page at index 2.
 */
package com.elviro.annetconsultation.activity.consultationchat.menu;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;

/**
 * 诊室菜单“检验检查”（开启 szlh 的医院）：患者的检验与检查报告（诊室的患者资料页 2，该院为其专用页面）。
 */
public class SzlhButton extends CardButtonBean<Runnable> {

    public SzlhButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getCheckIcon(), "检验检查");
        // The lambda captures the activity, so the card keeps it reachable while the card lives.
        setExpand(() -> activity.openPatientRecord(2));
    }
}
