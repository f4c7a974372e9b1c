/*
 * Declares the voice-input view callbacks that report whether a sent message succeeded or failed,
 * plus an empty presenter contract.
 */
package com.elviro.annetconsultation.activity.smartinputvoice;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SmartInputVoiceContract {
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void sendMessageSuccess(final String message);

        void sendMessageFailed(final String errInfo);
    }
}
