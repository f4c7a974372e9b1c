/*
 * Declares the patient list screen's MVP pair: an empty view and a presenter whose only addition
 * is an onDestroy hook.
 */
package com.elviro.annetconsultation.activity.patientlist;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 患者列表界面契约
 */
public class PatientListContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

        void onDestroy();
    }
}
