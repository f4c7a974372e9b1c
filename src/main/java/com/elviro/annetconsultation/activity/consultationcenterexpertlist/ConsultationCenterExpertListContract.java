/*
 * Defines the view callbacks for loading experts: one receives the fetched expert beans, the other
 * a failure message; the presenter interface adds nothing to the MVP base.
 */
package com.elviro.annetconsultation.activity.consultationcenterexpertlist;

import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class ConsultationCenterExpertListContract {
    interface View extends BaseView{
        void getExpertsSuccess(List<ConsultationCenterExpertBean> mData);
        void getExpertsFail(String message);
    }
    interface Presenter extends BasePresenter<View>{
        
    }
}
