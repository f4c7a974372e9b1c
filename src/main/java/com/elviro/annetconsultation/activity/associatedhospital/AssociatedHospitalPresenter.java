/*
 * Presenter for the associated hospital screen; it adds nothing to the base presenter
 * implementation.
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class AssociatedHospitalPresenter extends BasePresenterImpl<AssociatedHospitalContract.View> implements AssociatedHospitalContract.Presenter {
}
