/*
 * Declares the callbacks through which the expert-label request reports back to its screen, and
 * the presenter type bound to that view.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class ConsultationCenterListContract {
    interface View extends BaseView{
        void getExpertPackageSuccess(List<ConsultationCenterBean> responseMessage);

        void getExpertPackageFail(String message);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
