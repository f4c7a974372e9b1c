/*
 * Declares empty presenter and view interfaces for the doctor info screen on top of the base MVP
 * types.
 */
package com.elviro.annetconsultation.activity.doctorinfo;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class DoctorInfoContract {

    interface Presenter extends BasePresenter<DoctorInfoContract.View> {

    }

    interface View extends BaseView {

    }
}
