/*
 * Declares an empty patient-list view and a presenter that attaches or detaches it.
 */
package com.elviro.annetconsultation.fragment.patientlist;

public class PatientListNewContract {
    interface View {
    }

    interface Presenter {
        void attachView(View mView);

        void detachView();
    }
}
