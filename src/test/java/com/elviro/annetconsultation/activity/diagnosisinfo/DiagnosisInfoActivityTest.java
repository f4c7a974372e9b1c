/*
 * Checks a diagnosis screen that takes its patient from HospitalCache, with no TestServer rule in
 * use. A hospital with a focused patient is cached, the screen is opened, and the header must show
 * name, age with its suffix, and outpatient number. The diagnosis list is then exercised through
 * its adapter: five placeholder rows, a toast from the void action on the last row, a replaced
 * one-item list showing its name after a new layout pass, and the add icon starting the
 * add-diagnosis list. The cache is cleared after each test.
 */
package com.elviro.annetconsultation.activity.diagnosisinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.adddiagnosislist.AddDiagnosisListActivity;
import com.elviro.annetconsultation.adapter.DiagnosisAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisInfoActivityTest {

    @After
    public void forgetHospital() {
        // The cache is the only state this class sets up, so clearing it keeps the focused patient
        // out of later tests.
        HospitalCache.clear();
    }

    /**
     * A prototype nothing starts; opened by its Intent: the focused patient's header, the vital-sign form
     * with its five placeholder diagnoses, whose void menu only answers with a toast; a diagnosis with a name shows
     * it on its row; "+" opens the diagnoses' list.
     */
    @Test
    public void vitalSignsAndDiagnosesPrototype() {
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        patient.setPatientNo("M0001");
        patient.setPatientName("王建国");
        patient.setAge("58");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        hospital.setFocusPatient(patient);
        // Saved before buildActivity, since the header values asserted right after setup come only
        // from this cached patient.
        HospitalCache.saveHospital(hospital);

        DiagnosisInfoActivity a = Robolectric.buildActivity(DiagnosisInfoActivity.class).setup().get();
        assertEquals("王建国", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // The age 58 is shown with the 岁 suffix appended.
        assertEquals("58岁", ((TextView) a.findViewById(R.id.tv_age)).getText().toString());
        // The outpatient number shown is patientNo (M0001), not patientSno.
        assertEquals("M0001", ((TextView) a.findViewById(R.id.tv_outpatient_number)).getText().toString());
        RecyclerView diagnoses = a.findViewById(R.id.tv_history_diagnosis);
        // Five rows exist although no diagnosis was supplied, so they come from the screen itself.
        assertEquals(5, diagnoses.getAdapter().getItemCount());
        diagnoses.measure(0, 0);
        diagnoses.layout(0, 0, 1080, 1920);
        // Position 4 is the last of the five rows; the toast expected from its void item ends with
        // that position.
        diagnoses.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_void).performClick();
        TestServer.await("the void menu's answer", () -> "作废4".equals(TestServer.lastToast()));

        Diagnosis named = new Diagnosis();
        named.setDiag_name("原发性高血压");
        ((DiagnosisAdapter) diagnoses.getAdapter()).setDiagnoses(Collections.singletonList(named));
        diagnoses.getAdapter().notifyDataSetChanged();
        diagnoses.measure(0, 0);
        diagnoses.layout(0, 0, 1080, 1920);
        assertEquals("原发性高血压", ((TextView) diagnoses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());

        a.findViewById(R.id.iv_menu_add).performClick();
        // getNextStartedActivity only returns the recorded intent; the add-diagnosis screen is not
        // created.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(AddDiagnosisListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
