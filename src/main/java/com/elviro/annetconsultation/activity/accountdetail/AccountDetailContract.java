/*
 * MVP contract for account details: the view receives the account's hospital list on success or an
 * error string on failure.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class AccountDetailContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void loadAccountHospitalDataSuccess(List<NewHospitalBean> hospitalList);

        void loadAccountHospitalDataFail(String err);
    }
}
