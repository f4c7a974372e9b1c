/*
 * Declares an empty view interface and a presenter interface typed on it, adding nothing to
 * BaseView or BasePresenter.
 */
package com.elviro.annetconsultation.activity.pacsorder;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class PacsOrderContract {
    interface View extends BaseView {

    }
    interface Presenter extends BasePresenter<View> {

    }
}
