/*
 * Declares the system-message view callback, which receives a loaded list of SystemMessage items,
 * plus an empty presenter contract.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SystemMessageContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void getDataSuccess(List<SystemMessage> msgList);
    }
}
