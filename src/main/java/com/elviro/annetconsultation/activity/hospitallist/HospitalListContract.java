/*
 * Declares a view told either the hospital bean list or a failure message, and a presenter typed
 * to it, declaring no operations.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class HospitalListContract {

    interface View  extends BaseView {
        void getHospitalSuccess(List<NewHospitalBean> data);
        void getHospitalFail(String message);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
