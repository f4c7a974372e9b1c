/*
 * Contract through which the account presenter delivers the account's hospital list, or an error
 * message, to the screen.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface AccountDetailView extends BaseView {


    void showHospitals(List<NewHospitalBean> hospitals);


    void showError(String message);

}
