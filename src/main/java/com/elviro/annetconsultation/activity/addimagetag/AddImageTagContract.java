/*
 * Declares empty presenter and view interfaces for image tagging; both only inherit the base MVP
 * interfaces.
 */
package com.elviro.annetconsultation.activity.addimagetag;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AddImageTagContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {

    }
}
