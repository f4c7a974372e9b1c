/*
 * Contract for choosing an advice class: the view receives either the loaded class list or an
 * error text, and the presenter interface adds no methods.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SelectAdviceClassContract {

    interface View extends BaseView {

        void getAdviceClassSuccess(List<AdviceClassBean> adviceClassBeans);

        void getAdviceClassFailed(String errInfo);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
