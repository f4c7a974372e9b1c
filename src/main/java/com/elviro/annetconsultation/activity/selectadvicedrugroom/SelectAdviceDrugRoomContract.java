/*
 * Contract for choosing a drug store: the view receives either the loaded store list or an error
 * text, and the presenter interface adds no methods.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SelectAdviceDrugRoomContract {

    interface View extends BaseView {

        void getDrugStoreSuccess(List<DrugStoreBean> drugStoreBeans);

        void getDrugStoreFailed(String errInfo);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
