/*
 * Drives MedicalHistoryPresenter with a hand-made view against the TestServer rule. Reports
 * records each update call under a section key in a map. The test attaches the view, calls
 * loadCDSData, and waits until finishLoading has stored "done". It then removes callbacks and
 * detaches the view before checking that every section reported true.
 */
package com.elviro.annetconsultation.fragment.medicalhistory;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.data.BoundHospital;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MedicalHistoryPresenterTest {

    @Rule
    public TestServer server = new TestServer();

    /** The view the presenter reports to (no screen of the tree implements it): what each load said. */
    private static final class Reports implements MedicalHistoryContract.View {
        final NewHospitalBean hospital;
        /**
         * A later call for the same section overwrites the earlier flag, so only the last report
         * of each section is checked.
         */
        final Map<String, Boolean> said = new ConcurrentHashMap<>();

        Reports(NewHospitalBean hospital) {
            this.hospital = hospital;
        }

        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public NewHospitalBean getHospitalBean() { return hospital; }
        /**
         * The patient comes from the hospital bean, so it is the same object the test sets up
         * below.
         */
        @Override public PatientBean getPatientBean() { return hospital.getFocusPatient(); }
        @Override public void updateBaseInfoView(boolean isF) { said.put("base", isF); }
        @Override public void updateLisView(boolean isF) { said.put("lab", isF); }
        /**
         * The summary update carries no flag; it is stored as true only to record that it came,
         * and the test does not assert it.
         */
        @Override public void updateSummaryView() { said.put("summary", true); }
        @Override public void updatePacsView(boolean isF) { said.put("pacs", isF); }
        @Override public void updateEmrView(boolean isF) { said.put("emr", isF); }
        @Override public void updateAdviceView(boolean isF) { said.put("orders", isF); }
        @Override public void finishLoading() { said.put("done", true); }
    }

    /** The presenter has no view in the tree; driven with one: 王建国's whole history loads: base info, EMR, orders, labs, images, then the end. */
    @Test
    public void loadsTheWholeHistory() {
        NewHospitalBean h = BoundHospital.withPatient("P0001", "王建国", "");
        // The state is set on the same patient object that getPatientBean returns to the
        // presenter.
        h.getFocusPatient().setPatientState("1");
        Reports view = new Reports(h);
        MedicalHistoryPresenter presenter = new MedicalHistoryPresenter();
        presenter.attachView(view);
        presenter.loadCDSData();
        TestServer.await("the history", () -> view.said.containsKey("done"));
        // Done only after "done" arrives, so no callback reaches a detached view; the checks below
        // read the map afterwards.
        presenter.removeCallBack();
        presenter.detachView();

        // Comparing with Boolean.TRUE also fails when a section never reported, because a missing
        // key gives null.
        assertEquals(Boolean.TRUE, view.said.get("base"));
        assertEquals(Boolean.TRUE, view.said.get("emr"));
        assertEquals(Boolean.TRUE, view.said.get("orders"));
        assertEquals(Boolean.TRUE, view.said.get("lab"));
        assertEquals(Boolean.TRUE, view.said.get("pacs"));
    }
}
