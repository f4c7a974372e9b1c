/*
 * Declares empty View and Presenter interfaces that plug the custom record confirm screen into the
 * shared MVP base types.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class CustomRecordConfirmContract {
    interface View extends BaseView {
    }

    interface Presenter extends BasePresenter<CustomRecordConfirmContract.View> {
    }
}
