/*
 * Declares the empty presenter and view contracts that join the scan-entry screen to its
 * presenter.
 */
package com.elviro.annetconsultation.activity.smartinput;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SmartInputContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

    }
}
