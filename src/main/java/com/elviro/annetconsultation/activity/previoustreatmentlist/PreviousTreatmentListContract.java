/*
 * Declares empty view and presenter contracts for the previous treatment list screen, adding
 * nothing beyond the base types.
 */
package com.elviro.annetconsultation.activity.previoustreatmentlist;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class PreviousTreatmentListContract {

    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<PreviousTreatmentListContract.View> {
    }
}
