/*
 * Pairs an empty presenter interface with an empty view interface, both built on the base MVP
 * types.
 */
package com.elviro.annetconsultation.activity.userdetail;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class UserDetailContract {
    interface Presenter extends BasePresenter<View> {

    }
    interface View extends BaseView {

    }
}
