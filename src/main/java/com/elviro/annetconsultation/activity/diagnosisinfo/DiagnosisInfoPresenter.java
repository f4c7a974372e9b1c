/*
 * Presenter for the diagnosis info screen; it adds nothing to BasePresenterImpl.
 */
package com.elviro.annetconsultation.activity.diagnosisinfo;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class DiagnosisInfoPresenter extends BasePresenterImpl<DiagnosisInfoContract.View> implements
        DiagnosisInfoContract.Presenter {

}
