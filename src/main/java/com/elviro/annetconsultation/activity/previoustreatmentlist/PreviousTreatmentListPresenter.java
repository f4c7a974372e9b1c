/*
 * Previous treatment list presenter that inherits everything from the base implementation and adds
 * nothing.
 */
package com.elviro.annetconsultation.activity.previoustreatmentlist;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class PreviousTreatmentListPresenter extends BasePresenterImpl<PreviousTreatmentListContract.View> implements PreviousTreatmentListContract.Presenter {
}
