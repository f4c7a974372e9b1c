/*
 * Declares empty presenter and view interfaces for the custom record photo screen, adding nothing
 * to the base MVP types.
 */
package com.elviro.annetconsultation.activity.customrecordphoto;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class CustomRecordPhotoContract {

    interface Presenter extends BasePresenter<CustomRecordPhotoContract.View> {

    }

    interface View extends BaseView {

    }
}
