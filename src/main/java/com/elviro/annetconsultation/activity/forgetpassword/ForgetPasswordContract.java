/*
 * Pairs an empty view interface with a presenter interface typed to that view; both are
 * package-private.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class ForgetPasswordContract {
    interface View  extends  BaseView {
    }

    interface Presenter extends BasePresenter<View> {

    }
}
