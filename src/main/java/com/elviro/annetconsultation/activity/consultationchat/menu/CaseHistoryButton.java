/*
 * Builds a menu card whose expand action, a Runnable run when tapped, asks the consulting-room
 * activity to open its patient-record page at index 1.
 */
package com.elviro.annetconsultation.activity.consultationchat.menu;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;

/**
 * 诊室菜单“患者病历”：患者在院的处方、检验、影像资料（诊室的患者资料页，从处方开始）。
 */
public class CaseHistoryButton extends CardButtonBean<Runnable> {

    public CaseHistoryButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getReportIcon(), "患者病历");
        // The lambda captures the activity, so the card keeps it reachable while the card lives.
        setExpand(() -> activity.openPatientRecord(1));
    }
}
