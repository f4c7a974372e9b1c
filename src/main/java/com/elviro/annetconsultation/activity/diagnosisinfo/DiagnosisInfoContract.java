/*
 * Declares empty presenter and view interfaces for the diagnosis info screen on top of the base
 * MVP types.
 */
package com.elviro.annetconsultation.activity.diagnosisinfo;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class DiagnosisInfoContract {

    interface Presenter extends BasePresenter<DiagnosisInfoContract.View> {

    }

    interface View extends BaseView {

    }
}
