/*
 * Robolectric test that drives PrescriptionPresenter through a stub view against the TestServer
 * rule, checking that the focus patient's prescriptions come back with the count and fields the
 * fixture holds. Patient focus and the hospital cache are static state, so the @After method
 * resets them after each test.
 */
package com.elviro.annetconsultation.activity.prescription;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.PatientData;
import com.elviro.annetconsultation.request.HospitalCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionPresenterTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void forget() {
        // These holders are reached through static calls, so they outlive a test; without
        // clearing, the next test in the same JVM would start with this patient already in focus.
        PatientData.cleanData();
        CachePatientData.clearData();
        HospitalCache.clear();
    }

    /**
     * A presenter no screen uses: with the outpatient 王建国 (MZ0001) of the doctor's hospital H001 in focus,
     * his prescriptions are fetched from the hospital data service and read back.
     */
    @Test
    public void loadDoctorOrderPrescriptions() {
        BoundHospital.withPatient("MZ0001", "王建国", "");
        // Carries the list from the view callback to the test thread; null means nothing has been
        // delivered yet, which is what the await below polls for.
        AtomicReference<List<Prescription>> loaded = new AtomicReference<>();
        PrescriptionPresenter presenter = new PrescriptionPresenter();
        presenter.attachView(new PrescriptionContract.View() {
            @Override
            public void updatePrescriptionData(List<Prescription> prescriptions) {
                loaded.set(prescriptions);
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // The fetch is asynchronous: the list arrives through updatePrescriptionData, not as a
        // return value, so the test must wait before reading it.
        presenter.getPrescriptionListData(1);
        TestServer.await("the prescriptions", () -> loaded.get() != null);
        List<Prescription> prescriptions = loaded.get();
        // The fixture holds two prescriptions for MZ0001; the first one's item name and route name
        // are compared verbatim.
        assertEquals(2, prescriptions.size());
        assertEquals("苯磺酸氨氯地平片", prescriptions.get(0).getItem_name());
        assertEquals("口服", prescriptions.get(0).getUse_name());
    }
}
