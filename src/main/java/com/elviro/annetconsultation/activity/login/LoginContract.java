/*
 * Declares the login screen's view callbacks and the presenter actions, phone or WeChat login plus
 * data setup, whose outcomes the view receives.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class LoginContract {
    /**
     * View
     */
    public interface View extends BaseView {
        /**
         * 显示密码提示弹窗
         */
        void showPwdTipDialog(String phoneNum, String password, String userId);

        void loginByPhoneSuccess();

        /**
         * Failures carry a code and a message as separate strings.
         */
        void loginByPhoneFail(String code, String message);

        void loginByWeChatSuccess();

        void loginByWeChatFail(String code, String message);
    }

    /**
     * Presenter
     */
    interface Presenter extends BasePresenter<View> {

        /**
         * checkPsw is a boxed Boolean, so unlike the two primitive flags it can be null.
         */
        void loginByPhone(String strPhoneNum, String strPassword, Boolean checkPsw,boolean isMD5Password,boolean checkDevice);

        /**
         * WeChat credentials arrive as one JSON string.
         */
        void loginByWeChat(String weChatJson);

        void initMsgDB();

        void initDatas();
    }
}
