/*
 * Defines the view callbacks for saving advice: one reports success, one reports failure with a
 * message, and one delivers a refreshed list of advice model beans; the presenter interface adds
 * nothing to the MVP base.
 */
package com.elviro.annetconsultation.activity.confirmadvice;

import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class ConfirmAdviceContract {
    interface View extends BaseView{
        void saveAdviceSuccess();
        void saveAdviceFailed(String message);
        void updateAdvice(List<AdviceModelBean> data);
        
    }
    interface Presenter extends BasePresenter<View>{
        
    }
}
