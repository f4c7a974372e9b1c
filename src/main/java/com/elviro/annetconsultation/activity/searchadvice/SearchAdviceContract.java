/*
 * Contract for the advice search screen: the presenter adds no methods, and the view receives drug
 * results or errors, the added-advice count and a change-advice request.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SearchAdviceContract {

    interface Presenter extends BasePresenter<SearchAdviceContract.View> {

    }

    interface View extends BaseView {

        void searchDrugSuccess(List<AdviceDrugBean> list);

        void searchDrugFailed(String strMessage);

        void updateAddAdviceNum(int num);

        void changeAdvice();
    }
}
