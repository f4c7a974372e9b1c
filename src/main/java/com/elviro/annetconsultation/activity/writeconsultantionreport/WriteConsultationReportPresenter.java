/*
 * An empty presenter bound to this contract's view; every bit of its behaviour comes from the base
 * presenter class.
 */
package com.elviro.annetconsultation.activity.writeconsultantionreport;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class WriteConsultationReportPresenter extends BasePresenterImpl<WriteConsultationReportContract.View> implements WriteConsultationReportContract.Presenter {
}
