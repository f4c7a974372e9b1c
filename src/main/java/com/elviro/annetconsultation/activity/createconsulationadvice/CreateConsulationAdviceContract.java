/*
 * Declares the callbacks that pass the chosen usage and day-count labels from the presenter back
 * to the advice-entry screen; the presenter interface adds no methods of its own.
 */
package com.elviro.annetconsultation.activity.createconsulationadvice;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class CreateConsulationAdviceContract {

    interface View extends BaseView {

        void selectUsage(String usage);

        void selectDays(String days);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
