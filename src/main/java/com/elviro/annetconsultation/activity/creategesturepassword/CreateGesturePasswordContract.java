/*
 * Declares how the gesture-password presenter reports to its screen: the saved gesture string on
 * success, or an error code and message on failure. The presenter interface adds nothing to
 * BasePresenter.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class CreateGesturePasswordContract {

    interface View extends BaseView {

        /**
         * 提交成功
         * @param gesturePassword 设置的手势密码
         */
        void submitGesturePasswordSuccess(String gesturePassword);

        /**
         * 提交失败
         * @param errorCode
         * @param errorMessage
         */
        void submitGesturePasswordFail(String errorCode, String errorMessage);

    }

    interface Presenter extends BasePresenter<View> {

    }

}
