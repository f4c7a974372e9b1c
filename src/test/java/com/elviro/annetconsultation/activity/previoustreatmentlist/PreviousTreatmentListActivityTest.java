/*
 * Robolectric test that opens the previous-treatment list for a hospital with patient P0001 in
 * focus and checks that the three visits in the fixture are listed and the list is visible.
 */
package com.elviro.annetconsultation.activity.previoustreatmentlist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.BoundHospital;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PreviousTreatmentListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The focus patient's visits at the hospital (two stays, one clinic visit), newest first. */
    @Test
    public void patientsVisitsAreListed() {
        NewHospitalBean h = BoundHospital.withPatient("P0001", "王建国", "110101195705120011");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviousTreatmentListActivity.class)
                .putExtra("hospitalInfo", h).putExtra("patientIndex", "I0001");
        PreviousTreatmentListActivity activity = Robolectric.buildActivity(PreviousTreatmentListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_search_hospital);
        // Waiting only for a non-empty adapter, then asserting exactly three, gives a clear count
        // failure instead of a timeout when the number is wrong.
        TestServer.await("the visits", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
