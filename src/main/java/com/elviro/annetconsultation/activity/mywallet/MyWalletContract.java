/*
 * Defines the view callbacks for the wallet income request: a BalancesBean on success, or a
 * message on failure.
 */
package com.elviro.annetconsultation.activity.mywallet;

import com.elviro.annetconsultation.bean.BalancesBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class MyWalletContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {
        void getIncomeSuccess(BalancesBean data);

        void getIncomeFailed(String message);
    }
}
