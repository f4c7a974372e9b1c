/*
 * Presenter bound to the contract's View that adds no behaviour beyond what BasePresenterImpl
 * already supplies.
 */
package com.elviro.annetconsultation.activity.confirmprescription;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ConfirmPrescriptionPresenter extends BasePresenterImpl<ConfirmPrescriptionContract.View>
        implements ConfirmPrescriptionContract.Presenter {
    
}
