/*
 * Builds a menu card whose expand action, a Runnable run when tapped, asks the consulting-room
 * activity to open its patient-record page at index 4.
 */
package com.elviro.annetconsultation.activity.consultationchat.menu;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;

/**
 * 诊室菜单“问诊记录”：患者以往的问诊（诊室的患者资料页 4）。
 */
public class ConsultRecordButton extends CardButtonBean<Runnable> {

    public ConsultRecordButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getConsultRecordsIcon(), "问诊记录");
        // The lambda captures the activity, so the card keeps it reachable while the card lives.
        setExpand(() -> activity.openPatientRecord(4));
    }
}
