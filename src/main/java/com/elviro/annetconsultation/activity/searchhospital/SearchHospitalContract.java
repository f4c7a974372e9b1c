/*
 * Declares empty view and presenter roles for the hospital search screen, inheriting only the base
 * MVP contracts.
 */
package com.elviro.annetconsultation.activity.searchhospital;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SearchHospitalContract {

    interface View extends BaseView {
        
    }

    interface Presenter extends BasePresenter<View> {

    }

}
