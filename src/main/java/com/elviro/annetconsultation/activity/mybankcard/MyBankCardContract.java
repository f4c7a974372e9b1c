/*
 * Defines view callbacks for loading the bank card list and deleting a card, each reporting either
 * success or a failure message.
 */
package com.elviro.annetconsultation.activity.mybankcard;

import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class MyBankCardContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {
        void getCardListFailed(String message);

        void getCardListSuccess(List<BankCardBean> data);

        void deleteCardFailed(String message);

        void deleteCardSuccess(int position);
    }
}
