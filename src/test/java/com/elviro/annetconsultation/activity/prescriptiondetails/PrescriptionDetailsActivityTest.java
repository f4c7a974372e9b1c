/*
 * End-to-end Robolectric test of the path from a consultation's patient record to one
 * prescription's details screen. It builds a Consultation carrying a token from CdsRequestManager,
 * starts ConsultationMedicalMainActivity with it, waits out the record's first load, opens the
 * prescriptions tab (the fragment tagged "2004") and clicks the first child row of its expandable
 * list. The started intent is then used to build PrescriptionDetailsActivity, whose text fields
 * must match the clicked Prescription. Static consultation, patient and hospital state is reset
 * after each test.
 */
package com.elviro.annetconsultation.activity.prescriptiondetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.PatientConsultationData;
import com.elviro.annetconsultation.fragment.PrescriptionFragment;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionDetailsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void forget() {
        PatientConsultationData.cleanData();
        ConsultationInfo.clear();
        CachePatientData.clearData();
        HospitalCache.clear();
    }

    /**
     * In a consultation's record of an outpatient (王建国, MZ0001 of the doctor's hospital H001), the prescriptions
     * tab lists his prescriptions from the hospital data service; one opens in its details screen.
     */
    @Test
    public void seeOnePrescription() {
        NewHospitalBean hospital = BoundHospital.withPatient("MZ0001", "王建国", "");
        // The token is fetched synchronously from the test server, and its data is set on the
        // consultation so the record screen's later requests carry it.
        CDSRequestResult token = CdsRequestManager.getInstance().requestToken(2, "", "", "", "");
        Consultation consultation = new Consultation();
        consultation.setConsultationId("C3001");
        consultation.setOrgCode("H001");
        consultation.setPatientSno("MZ0001");
        consultation.setPatientName("王建国");
        consultation.setPatientSnoType("1");
        consultation.setToken(token.getData());
        consultation.setCdsVersion("2.1");
        consultation.setMembers(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultationMedicalMainActivity.class)
                .putExtra("hospital", hospital).putExtra("consultation", consultation);
        // setup() runs create, start and resume, so the tab labels exist at once even though the
        // record's data is still loading.
        ConsultationMedicalMainActivity record = Robolectric.buildActivity(ConsultationMedicalMainActivity.class, intent).setup().get();
        assertEquals("处方", ((TextView) record.findViewById(R.id.tv_medicine)).getText().toString());
        // a user taps a tab once the record's first load (loadPatientData's AsyncTask) has ended: a task queued behind it on
        // AsyncTask's serial executor runs once it has posted its result, which the wait's idling then delivers
        AtomicBoolean loaded = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        TestServer.await("the record's first load", loaded::get);
        record.findViewById(R.id.ll_con_medicine).performClick();
        // The wait needs both the fragment under tag "2004" and its view, because the fragment
        // transaction and onCreateView happen on later looper turns after the click.
        TestServer.await("the prescriptions tab", () -> record.getSupportFragmentManager().findFragmentByTag("2004") instanceof PrescriptionFragment
                && record.getSupportFragmentManager().findFragmentByTag("2004").getView() != null);
        ExpandableListView list = record.getSupportFragmentManager().findFragmentByTag("2004").getView().findViewById(R.id.elv_prescription);
        // A group count above zero means the prescriptions response has been bound to the adapter.
        TestServer.await("his prescriptions", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // The first group's first child is kept so the details screen can be compared against the
        // very item that was clicked.
        Prescription first = (Prescription) list.getExpandableListAdapter().getChild(0, 0);
        // In an ExpandableListView, flat positions count group headers too; position 1 is the row
        // just after group 0's header, which is that group's first child while it is expanded. The
        // child view is built fresh with a null convertView.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);

        // Robolectric records the started intent instead of launching the screen, so the test
        // checks its target and builds the details activity from it by hand.
        Intent opened = shadowOf(record).getNextStartedActivity();
        assertEquals(PrescriptionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        PrescriptionDetailsActivity details = Robolectric.buildActivity(PrescriptionDetailsActivity.class, opened).setup().get();
        // Each field is compared with the clicked Prescription's getter, so the test holds for
        // whatever values the fixture has.
        assertEquals(first.getItem_name(), ((TextView) details.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals(first.getUse_name(), ((TextView) details.findViewById(R.id.tv_use_name)).getText().toString());
        assertEquals(first.getRecipe_avge(), ((TextView) details.findViewById(R.id.tv_recipe_average)).getText().toString());
    }
}
