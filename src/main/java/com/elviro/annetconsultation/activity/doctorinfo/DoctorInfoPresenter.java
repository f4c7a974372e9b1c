/*
 * Presenter for the doctor info screen; it adds nothing to BasePresenterImpl.
 */
package com.elviro.annetconsultation.activity.doctorinfo;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class DoctorInfoPresenter extends BasePresenterImpl<DoctorInfoContract.View> implements
        DoctorInfoContract.Presenter {

}
