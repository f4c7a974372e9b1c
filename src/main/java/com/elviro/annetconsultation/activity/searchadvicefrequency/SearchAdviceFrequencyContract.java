/*
 * Contract for the frequency search screen: the presenter has no extra methods, and the view
 * receives the found frequencies or an error message.
 */
package com.elviro.annetconsultation.activity.searchadvicefrequency;

import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SearchAdviceFrequencyContract {

    interface Presenter extends BasePresenter<SearchAdviceFrequencyContract.View> {

    }

    interface View extends BaseView {
        void searchFrequencySuccess(List<FrequencyBean> list);

        void searchFrequencyFailed(String errMessage);
    }
}
