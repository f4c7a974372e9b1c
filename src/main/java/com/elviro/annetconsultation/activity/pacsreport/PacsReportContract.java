/*
 * Declares an empty view interface and a presenter interface typed on it, adding nothing to
 * BaseView or BasePresenter.
 */
package com.elviro.annetconsultation.activity.pacsreport;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class PacsReportContract {
    interface View extends BaseView {

    }
    interface Presenter extends BasePresenter<View> {

    }
}
