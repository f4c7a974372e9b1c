/*
 * Defines the region-selection contract: the presenter delivers grouped body-region lists to the
 * view through getRegionsDataSuccess.
 */
package com.elviro.annetconsultation.activity.selectregions;

import com.elviro.annetconsultation.bean.LimbListBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.ArrayList;

public class SelectRegionsContract {
    interface View extends BaseView {
        void getRegionsDataSuccess(ArrayList<LimbListBean> limbListBeans);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
