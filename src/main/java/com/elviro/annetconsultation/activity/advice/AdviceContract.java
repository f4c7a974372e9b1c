/*
 * Declares the advice screen's view callbacks: one to change the advice and one to show how many
 * items were added.
 */
package com.elviro.annetconsultation.activity.advice;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AdviceContract {
    interface View extends BaseView{
        void changeAdvice();
        void updateAddAdviceNum(int num);
    }

    interface Presenter extends BasePresenter<View>{

    }
}
