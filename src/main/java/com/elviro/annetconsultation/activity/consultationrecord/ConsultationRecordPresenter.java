/*
 * Binds the base presenter implementation to the consultation record view contract and adds no
 * behaviour of its own.
 */
package com.elviro.annetconsultation.activity.consultationrecord;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ConsultationRecordPresenter extends BasePresenterImpl<ConsultationRecordContract.View> implements ConsultationRecordContract.Presenter {
}
