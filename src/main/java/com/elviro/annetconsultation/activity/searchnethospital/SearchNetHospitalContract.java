/*
 * Declares the view and presenter contract for the hospital search screen; neither interface adds
 * members.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SearchNetHospitalContract {
    interface View extends BaseView{

    }
    interface Presenter extends BasePresenter<SearchNetHospitalContract.View>{

    }
}
