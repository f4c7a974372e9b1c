/*
 * Picks which drawable resource ID the consultation screens show for each icon, choosing among
 * three icon sets. Getters that consult isIconSetThree return their set-three drawable first.
 * Otherwise, and in getters without that check, isSzsykyyHospital decides between the
 * hospital-specific variant and the default one. The hospital code is read from FeatureSwitch on
 * every call, so nothing is cached and a changed code takes effect on the next lookup.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.hospital.szykyy.R;

/**
 * 选择不同图标，三套图标
 */
public class ChatIconRes {
    // autoreply
    public static int getAutoReplyIcon() {
        // Set three takes precedence; the hospital code only matters when isIconSetThree answers
        // false.
        if (isIconSetThree()) return R.drawable.ico_autoreply_3;
        return isSzsykyyHospital() ? R.drawable.ico_autoreply2 : R.drawable.ico_autoreply;
    }

    // bar_fast
    public static int getBarFastIcon() {
        // This icon has no set-three variant, so only the hospital code decides between the two
        // drawables.
        return isSzsykyyHospital() ? R.drawable.ico_bar_fast2 : R.drawable.ico_bar_fast;
    }

    // chat_more
    public static int getChatMoreIcon() {
        return isSzsykyyHospital() ? R.drawable.chat_more2 : R.drawable.chat_more;
    }

    // chat_talk
    public static int getChatTalkIcon() {
        return isSzsykyyHospital() ? R.drawable.chat_talk2 : R.drawable.chat_talk;
    }

    public static int getMedicIcon() {
        if (isIconSetThree()) return R.drawable.btn_homepage_medic_3;
        return isSzsykyyHospital() ? R.drawable.btn_homepage_medic2 : R.drawable.icon_consult_check;
    }

    public static int getConsultRecordsIcon() {
        if (isIconSetThree()) return R.drawable.icon_consult_records_3;
        return isSzsykyyHospital() ? R.drawable.icon_consult_records2 : R.drawable.icon_consult_records;
    }

    public static int getVideoIcon() {
        if (isIconSetThree()) return R.drawable.ic_consult_video_3;
        return isSzsykyyHospital() ? R.drawable.ic_consult_video2 : R.drawable.ico_consult_video;
    }

    public static int getDoctorIcon() {
        return isSzsykyyHospital() ? R.drawable.btn_homepage_doctor2 : R.drawable.btn_homepage_doctor;
    }

    public static int getFollowIcon() {
        if (isIconSetThree()) return R.drawable.btn_homepage_follow_3;
        return isSzsykyyHospital() ? R.drawable.btn_homepage_follow2 : R.drawable.btn_homepage_follow;
    }

    public static int getReportIcon() {
        return isSzsykyyHospital() ? R.drawable.ic_report2 : R.drawable.ic_report;
    }

    public static int getCheckIcon() {
        if (isIconSetThree()) return R.drawable.icon_consult_check_3;
        return isSzsykyyHospital() ? R.drawable.icon_consult_check2 : R.drawable.btn_homepage_medic;
    }

    public static int getReportSmallIcon() {
        return isSzsykyyHospital() ? R.drawable.ic_report_small2 : R.drawable.ic_report_small;
    }

    public static int getPicIcon() {
        if (isIconSetThree()) return R.drawable.ic_send_image_3;
        return isSzsykyyHospital() ? R.drawable.ic_send_image : R.drawable.btn_homepage_pic;
    }

    public static int getCameraIcon() {
        if (isIconSetThree()) return R.drawable.ico_camera_3;
        return isSzsykyyHospital() ? R.drawable.ico_camera_2 : R.drawable.ico_consult_camera;
    }

    public static boolean isSzsykyyHospital() {
        // Putting the constant first keeps a null hospital code from throwing; null, like any
        // other code, selects the default icons.
        return "szsykyy".equals(FeatureSwitch.getHospitalCode());
    }

    public static boolean isIconSetThree() {
        // Answers a fixed true, so every getter that checks it returns its set-three drawable.
        return true;
    }
}
