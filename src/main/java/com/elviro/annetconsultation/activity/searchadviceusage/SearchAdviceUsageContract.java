/*
 * Declares the view and presenter roles for the advice-usage search screen. The view receives
 * either the parsed usage list or an error text, and the presenter role adds nothing beyond
 * BasePresenter.
 */
package com.elviro.annetconsultation.activity.searchadviceusage;

import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SearchAdviceUsageContract {

    interface View extends BaseView {

        void searchUsageSuccess(List<AdviceUsageBean> adviceUsages);

        void searchUsageFailed(String errInfo);

    }

    interface Presenter extends BasePresenter<View> {

    }

}
