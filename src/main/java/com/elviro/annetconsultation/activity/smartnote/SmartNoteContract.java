/*
 * Defines the smart-note login contract. The presenter logs in with an ip, port and uuid and can
 * store them, and the view is told of success or failure.
 */
package com.elviro.annetconsultation.activity.smartnote;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SmartNoteContract {
    interface Presenter extends BasePresenter<View> {
        void login(final String ip, final String port, final String uuid);

        void saveLoginInfo(final String ip, final String port, final String uuid);
    }

    interface View extends BaseView {
        void loginSuccess(final String info);

        void loginFailed(final String info);
    }
}
