/*
 * Chooses drawable resource ids for the consultation chat menu and input bar. Every getter checks
 * isNewIcon, which reads the selected hospital's org code from CacheNetHospital on each call. It
 * returns the alternate icon set for one org code and the default set for all others. Because
 * nothing is cached, switching hospitals changes the result of the next lookup without any reset.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.data.CacheNetHospital;

public class ChatMenuIconProvider {
    /**
     * True only when the cached org code equals "szsykyy"; comparing from the literal side makes a
     * null org code yield false instead of throwing.
     */
    public static boolean isNewIcon(){
        return "szsykyy".equals(CacheNetHospital.getSelectHospitalOrgCode());
    }

    /**
     * 拍摄图片
     * @return
     */
    public static int getSendImageIcon(){
        // The two sets are not always named alike, for example ico_camera_2 against
        // ico_consult_camera, so each getter has to be edited on its own.
        if (isNewIcon()){
            return R.drawable.ico_camera_2;
        }else {
            return R.drawable.ico_consult_camera;
        }
    }

    /**
     * 选择图片
     * @return
     */
    public static int getSelectPicIcon(){
        if (isNewIcon()){
            // The alternate selection icon is ic_send_image, not a suffixed copy of
            // btn_homepage_pic.
            return R.drawable.ic_send_image;
        }else {
            return R.drawable.btn_homepage_pic;
        }
    }

    /**
     * 视频
     * @return
     */
    public static int getConsultVideo(){
        if (isNewIcon()){
            return R.drawable.ic_consult_video2;
        }else {
            return R.drawable.ico_consult_video;
        }
    }

    /**
     * 转诊、随诊医生申请单
     * @return
     */
    public static int getDoctor(){
        if (isNewIcon()){
            return R.drawable.btn_homepage_doctor2;
        }else {
            return R.drawable.btn_homepage_doctor;
        }
    }
    /**
     * 常用语
     * @return
     */
    public static int getAutoReply(){
        if (isNewIcon()){
            return R.drawable.ico_autoreply2;
        }else {
            return R.drawable.ico_autoreply;
        }
    }
    /**
     * 报告
     * @return
     */
    public static int getReport(){
        if (isNewIcon()){
            return R.drawable.ic_report_small2;
        }else {
            return R.drawable.ic_report_small;
        }
    }
    /**
     * 标本申请单
     * @return
     */
    public static int getConsultRecords(){
        if (isNewIcon()){
            return R.drawable.icon_consult_records2;
        }else {
            return R.drawable.icon_consult_records;
        }
    }
    /**
     * 取药申请单
     * @return
     */
    public static int getMedic(){
        if (isNewIcon()){
            return R.drawable.icon_consult_check2;
        }else {
            return R.drawable.btn_homepage_medic;
        }
    }
    /**
     * 检查申请单
     * @return
     */
    public static int getConsultCheck(){
        if (isNewIcon()){
            return R.drawable.btn_homepage_medic2;
        }else {
            return R.drawable.icon_consult_check;
        }
    }
    /**
     * 处方申请单
     * @return
     */
    public static int getForm(){
        if (isNewIcon()){
            return R.drawable.ic_report2;
        }else {
            return R.drawable.ic_report;
        }
    }


    /**
     * 续方复诊申请单
     * @return
     */
    public static int getAddNum(){
        if (isNewIcon()){
            return R.drawable.btn_homepage_addnum2;
        }else {
            return R.drawable.btn_homepage_addnum;
        }
    }


    /**
     * 随访随诊
     * @return
     */
    public static int getFollow(){
        if (isNewIcon()){
            return R.drawable.btn_homepage_follow2;
        }else {
            return R.drawable.btn_homepage_follow;
        }
    }


    /**
     * Agree icon, chosen the same way; each call repeats the CacheNetHospital lookup.
     */
    public static int getAgree(){
        if (isNewIcon()){
            return R.drawable.btn_homepage_agree2;
        }else {
            return R.drawable.btn_homepage_agree;
        }
    }


    /**
     * 快捷栏
     * @return
     */
    public static int getBarFast(){
        if (isNewIcon()){
            return R.drawable.ico_bar_fast2;
        }else {
            return R.drawable.ico_bar_fast;
        }
    }
    /**
     * 独立键盘加
     * @return
     */
    public static int getChatMore(){
        if (isNewIcon()){
            return R.drawable.chat_more2;
        }else {
            return R.drawable.chat_more;
        }
    }
    /**
     * Input-bar icon paired with getChatMore; since the org code is read per call, an id the
     * caller stores keeps the icon of the hospital selected when it was fetched.
     */
    public static int getChatTalk(){
        if (isNewIcon()){
            return R.drawable.chat_talk2;
        }else {
            return R.drawable.chat_talk;
        }
    }
}
