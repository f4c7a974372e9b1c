/*
 * Declares the contract between the surgery application screen and its presenter. The presenter
 * takes a filled SurgicalApplicationOrder to commit, and the view is told the outcome through
 * commitSuccess or commitFail.
 */
package com.elviro.annetconsultation.activity.applysurgery;

import com.elviro.annetconsultation.bean.commit.SurgicalApplicationOrder;
import com.elviro.annetconsultation.fragment.dialogfragment.SimpleEditListDialogFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class ApplySurgeryContract {

    interface Presenter extends BasePresenter<View> {

        void commitRequest(SurgicalApplicationOrder mOrder);
    }

    /**
     * Besides the commit outcome, the view also receives results from the edit-list dialog and the
     * string selection dialog.
     */
    interface View extends BaseView,
            SimpleEditListDialogFragment.EditListListener,
            StringSimpleListDialogFragment.SelectionListener {

        void commitFail();

        void commitSuccess();
    }
}
