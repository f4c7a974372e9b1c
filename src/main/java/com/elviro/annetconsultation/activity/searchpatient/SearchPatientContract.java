/*
 * Declares the patient-search MVP view and presenter interfaces, both empty beyond their base
 * types.
 */
package com.elviro.annetconsultation.activity.searchpatient;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SearchPatientContract {
    interface View extends BaseView {

    }
    interface Presenter extends BasePresenter<View> {

    }
}
