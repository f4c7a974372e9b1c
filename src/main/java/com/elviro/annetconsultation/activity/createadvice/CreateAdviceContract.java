/*
 * Defines how the advice creation presenter pushes results to its view: one show method for each
 * picker answer (drug room, usage, frequency and advice type) and one for the chosen start time,
 * already formatted as text.
 */
package com.elviro.annetconsultation.activity.createadvice;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class CreateAdviceContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void showDrugRoom(DrugStoreBean drugStoreBean);

        void showDrugUsage(AdviceUsageBean adviceUsageBean);

        void showDrugFrequency(FrequencyBean frequencyBean);

        void showAdviceType(AdviceTypeBean adviceTypeBean);

        void selectStartTime(String select);
    }
}
