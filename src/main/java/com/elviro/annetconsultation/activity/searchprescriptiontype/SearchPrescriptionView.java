/*
 * Defines the callbacks the presenter uses to hand parsed drug or non-drug search results to the
 * search page, which also takes category choices from the list dialog.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface SearchPrescriptionView extends BaseView, StringSimpleListDialogFragment.SelectionListener {
    void showNonDrugs(List<NonDrugInfo> infoList);

    void showDrugStates(List<DrugState> drugStates);
}
