/*
 * Pairs an empty view interface with a presenter interface typed to that view; both are
 * package-private.
 */
package com.elviro.annetconsultation.activity.gaopaiyi;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class GaoPaiYiContract {
    interface View  extends  BaseView {
    }
    interface Presenter extends BasePresenter<View> {

    }
}
