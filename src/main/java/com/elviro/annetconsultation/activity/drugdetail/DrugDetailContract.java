/*
 * Declares the drug detail screen's MVP contract: the presenter submits a MedicalOrder, and the
 * view also acts as the selection listener for StringSimpleListDialogFragment's string lists.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class DrugDetailContract {

    interface Presenter extends BasePresenter<DrugDetailContract.View> {
        /**
         * 提交医嘱数据
         * @param medicalOrder 医嘱
         */
        void commitRequest(MedicalOrder medicalOrder);
    }

    interface View extends BaseView, StringSimpleListDialogFragment.SelectionListener {

    }
}
