/*
 * Pairs an empty presenter interface with an empty view interface, each extending the matching
 * base MVP type.
 */
package com.elviro.annetconsultation.activity.writeconsultantionreport;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class WriteConsultationReportContract {
    interface Presenter extends BasePresenter<View>{

    }
    interface View extends BaseView{

    }
}
