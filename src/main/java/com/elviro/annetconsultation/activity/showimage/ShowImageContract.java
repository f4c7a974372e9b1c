/*
 * Defines the image screen's contract: the presenter loads a LisImageBean from a URL, and the view
 * receives it, or null when nothing usable came back.
 */
package com.elviro.annetconsultation.activity.showimage;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class ShowImageContract {
    interface View extends BaseView {
        void updateData(LisImageBean lisImageBean);
    }

    interface Presenter extends BasePresenter<View> {
        void loadingData(String GaoPaiYiUrl);
    }
}
