/*
 * Pairs a presenter interface with no methods of its own and a view told whether adding a bank
 * card succeeded, with a failure message.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AddBankCardContract {
    interface Presenter extends BasePresenter<AddBankCardContract.View> {
    }

    interface View extends BaseView {
        void addCardSuccess();
        void addCardFailed(String message);
    }
}
