/*
 * Declares the paired presenter and view interfaces for changing an account password; only failure
 * carries details, as a code and a message.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AccountModifyPasswordContract {

    interface Presenter extends BasePresenter<AccountModifyPasswordContract.View> {
        void modifyPassword(String userId, String oldPwd, String newPwd);
    }

    interface View extends BaseView {

        void modifyPasswordSuccess();

        void modifyPasswordFail(String code, String message);
    }
}
