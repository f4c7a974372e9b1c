/*
 * Pairs an empty view interface with a presenter interface typed to that view, both
 * package-private.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class ILVLiveContract {
    interface View  extends  BaseView {
    }
    interface Presenter extends BasePresenter<View> {

    }
}
