/*
 * Declares the prescription details screen's MVP contract; neither the view nor the presenter adds
 * methods to its base interface.
 */
package com.elviro.annetconsultation.activity.prescriptiondetails;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 处方详情界面契约
 *
 */
public class PrescriptionDetailsContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

    }
}
