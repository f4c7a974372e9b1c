/*
 * Pairs a presenter with no methods of its own and a view with argument-free commit success and
 * failure callbacks.
 */
package com.elviro.annetconsultation.activity.addprescriptionlist;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AddPrescriptionListContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void commitSuccess();
        void commitFail();
    }
}
