/*
 * Pairs the search-patient screen with its presenter. The presenter runs in-hospital, outpatient
 * and discharged searches and reads or saves search and follow history. It hands each resulting
 * patient list to View.updatePatient, which may receive null.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.PatientBean;

import java.util.List;

public class SearchPatientContract {
    interface View {
        void updatePatient(List<PatientBean> patientList);

        BaseActivity_ getMContext();
    }

    interface Presenter {

        void attachView(View view);

        void detachView();

        void searchInHospitalPatient(String strSearch);

        void searchOutpatient(String strSearch, String strSelect, String s);

        void searchLeaveHospitalPatient(String strSearch, String strSelect, String s);

        void focusHistory();

        void saveFocusPatient(PatientBean patientBean);

        void initSearchHistory();
    }
}
