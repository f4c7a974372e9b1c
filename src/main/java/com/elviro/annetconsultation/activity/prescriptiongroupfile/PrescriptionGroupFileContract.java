/*
 * Declares the contract for a group's detail screen: the view takes parsed detail rows and a drug
 * payload, and the presenter commits chosen details.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import com.elviro.annetconsultation.bean.dictionary.DrugCallBack;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class PrescriptionGroupFileContract {

    interface View extends BaseView {
        void loadSucceed(List<GroupDetails> groupDetailsList);

        /**
         * The presenter in this package passes null here when the drug request fails or returns an
         * unsuccessful reply.
         */
        void loadingDrugSuccess(DrugCallBack drugs);
    }

    interface Presenter extends BasePresenter<View> {
        void commit(List<GroupDetails> mGroupDetailsList);
    }
}
