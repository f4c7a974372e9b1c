/*
 * Pairs an empty presenter interface with an empty view interface, both built on the base MVP
 * types.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class WriteOpinionContract {

    interface Presenter extends BasePresenter<View> {

    }

    interface View extends  BaseView {

    }
}
