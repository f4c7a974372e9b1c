/*
 * Presenter for the drug detail screen, implementing the contract's commitRequest on top of
 * BasePresenterImpl.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class DrugDetailPresenter extends BasePresenterImpl<DrugDetailContract.View> implements
        DrugDetailContract.Presenter {

    @Override
    public void commitRequest(MedicalOrder medicalOrder) {
    }
}
