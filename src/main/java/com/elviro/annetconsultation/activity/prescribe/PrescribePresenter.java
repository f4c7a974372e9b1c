/*
 * Presenter for the prescribing screen, relying entirely on the inherited base implementation.
 */
package com.elviro.annetconsultation.activity.prescribe;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class PrescribePresenter extends BasePresenterImpl<PrescribeContract.View> implements PrescribeContract.Presenter {

}
