/*
 * Pairs a view interface with a presenter interface for the associated hospital screen; neither
 * adds methods to the base MVP types.
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AssociatedHospitalContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

    }
}
