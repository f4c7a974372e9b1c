/*
 * Declares the view callbacks for fetching a gesture password: failure with a code and message, or
 * success with one integer per gesture character plus the raw string.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class GesturePasswordContract {
    interface View  extends  BaseView {
        void getGesturePasswordFail(String code,String message);
        void getGesturePasswordSuccess(List<Integer> password, String gesture);
    }
    interface Presenter extends BasePresenter<View> {
    }
}
