/*
 * Defines the MVP contract for searching prescription items. The presenter runs drug and non-drug
 * searches, and the view receives each parsed result list. The view also serves as the selection
 * listener for a simple string-list dialog.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SearchPrescriptionTypeContract {

    interface View extends BaseView, StringSimpleListDialogFragment.SelectionListener {

        void updateDrugState(List<DrugState> list);

        void updateNonDrugInfo(List<NonDrugInfo> list);
    }

    interface Presenter extends BasePresenter<View> {

        void searchDrug(String searchStr, String orderId, String orderName);

        /**
         * The presenter passes sort and inputStr to the backend in the reverse of this order.
         */
        void searchNonDrug(String inputStr, String sort);
    }
}
