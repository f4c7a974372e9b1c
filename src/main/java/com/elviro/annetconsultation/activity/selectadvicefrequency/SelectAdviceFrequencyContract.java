/*
 * Contract for picking an advice frequency: the view receives either the loaded frequency list or
 * an error text, and the presenter interface adds no methods.
 */
package com.elviro.annetconsultation.activity.selectadvicefrequency;

import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SelectAdviceFrequencyContract {

    interface View extends BaseView {
        void searchFrequencySuccess(List<FrequencyBean> frequencyBeans);

        void searchFrequencyFailed(String errInfo);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
