/*
 * Declares the prescribing screen's MVP contract; the view and presenter add no methods to their
 * bases.
 */
package com.elviro.annetconsultation.activity.prescribe;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 开处方界面契约
 *
 */
public class PrescribeContract {
    interface View extends BaseView{

    }
    interface Presenter extends BasePresenter<View> {

    }

}
