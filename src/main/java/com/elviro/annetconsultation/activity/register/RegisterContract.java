/*
 * Register screen MVP contract: the presenter requests and checks a phone verification code and
 * registers by phone, and the view receives the outcome of each step.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class RegisterContract {

    interface Presenter extends BasePresenter<RegisterContract.View> {

        void getIdentify(String strPhoneNum);

        void verifyIdentify(String strPhoneNum, String strIdentify);

        /**
         * Registration reports back through registerSuccess with the user's base info, or through
         * registerFailed with a message.
         */
        void registerByPhone(String strPhoneNum, String strPassword, String strSecurityCode);

    }

    interface View extends BaseView {

        void verifyIdentifySuccess();

        void verifyIdentifyFailed();

        void registerSuccess(UserBaseInfoBean baseInfoBean);

        void registerFailed(String strMessage);

    }
}
