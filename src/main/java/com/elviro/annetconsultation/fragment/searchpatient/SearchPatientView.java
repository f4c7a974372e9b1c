/*
 * Lets the view contract be met with two methods: updatePatient forwards to showPatients and
 * getMContext to getBaseActivity, so implementers supply only those.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.PatientBean;

import java.util.List;

interface SearchPatientView extends SearchPatientContract.View {
    default void updatePatient(List<PatientBean> patientList) { showPatients(patientList); }

    default BaseActivity_ getMContext() { return getBaseActivity(); }

    BaseActivity_ getBaseActivity();

    void showPatients(List<PatientBean> patients);
}
