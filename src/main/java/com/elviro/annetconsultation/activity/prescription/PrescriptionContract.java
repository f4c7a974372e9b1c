/*
 * Declares the orders screen's MVP contract: the presenter side is empty, and the view has one
 * callback that receives the loaded prescription list, or null when loading fails.
 */
package com.elviro.annetconsultation.activity.prescription;

import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

/**
 * 开医嘱界面契约
 *
 */
public class PrescriptionContract {
    interface View extends BaseView {
        void updatePrescriptionData(List<Prescription> prescriptions);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
