/*
 * Declares a presenter contract typed to its view contract; neither adds methods to BasePresenter
 * or BaseView.
 */
package com.elviro.annetconsultation.activity.consultationrecord;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class ConsultationRecordContract {

    interface Presenter extends BasePresenter<ConsultationRecordContract.View> {
    }

    interface View extends BaseView {
    }
}
