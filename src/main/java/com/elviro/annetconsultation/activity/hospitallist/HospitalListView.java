/*
 * Callbacks through which HospitalListPresenter hands loaded hospitals or an error message to its
 * screen.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface HospitalListView extends BaseView {
    void showHospitals(List<NewHospitalBean> hospitals);

    void showError(String message);
}
