/*
 * Defines the callbacks a screen implements so a presenter can push back the chosen advice class,
 * advice type, frequency and a formatted start time. It also declares a presenter interface typed
 * on that view with no methods of its own.
 */
package com.elviro.annetconsultation.activity.othersadvice;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * OthersAdvice Contract 业务
 */
public class OthersAdviceContract {
    interface View extends BaseView {
        /**
         * 展示医嘱大类
         */
        void showAdviceType(AdviceClassBean adviceClassBean);
        /**
         * 展示医嘱小类
         */
        void showOtherAdviceType(AdviceTypeBean adviceTypeBean);
        /**
         * 展示频次
         */
        void showFrequency(FrequencyBean frequencyBean);
        
        /** 
         * 选择开始时间
         */ 
        void selectStartTime(String time);
    }

    /**
     * Adds nothing beyond BasePresenter, so the concrete presenter exposes its actions as its own
     * public methods.
     */
    interface Presenter extends BasePresenter<View> {

    }
}
