/*
 * Implements the patient-list presenter by holding the attached view, which attachView sets and
 * detachView clears to null.
 */
package com.elviro.annetconsultation.fragment.patientlist;

public class PatientListNewPresenter implements PatientListNewContract.Presenter {

    private PatientListNewContract.View mView;

    @Override
    public void attachView(PatientListNewContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
