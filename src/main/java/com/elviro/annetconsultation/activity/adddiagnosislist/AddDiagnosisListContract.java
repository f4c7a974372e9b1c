/*
 * Pairs a presenter that submits a list of Diagnosis entries with a department code and a view
 * told of success or failure, neither carrying details.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class AddDiagnosisListContract {

    interface Presenter extends BasePresenter<View> {
        void commitRequest(List<Diagnosis> diagnosisList, String departmentCode);
    }

    interface View extends BaseView {
        void commitSuccess();

        void commitFail();
    }
}
