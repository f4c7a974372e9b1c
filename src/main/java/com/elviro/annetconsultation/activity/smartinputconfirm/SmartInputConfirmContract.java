/*
 * Declares the empty presenter and view contracts that join the smart-input confirmation screen to
 * its presenter.
 */
package com.elviro.annetconsultation.activity.smartinputconfirm;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SmartInputConfirmContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

    }
}
