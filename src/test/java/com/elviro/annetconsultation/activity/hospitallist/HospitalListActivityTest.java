/*
 * Robolectric test that signs the seeded doctor in against the test server and checks that the
 * hospital list fills from the server's data with exactly the two hospitals the doctor is bound
 * to.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class HospitalListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The hospitals whose data accounts the doctor has bound. */
    @Test
    public void boundHospitalsListed() {
        SignedIn.asDoctor();
        HospitalListActivity activity = Robolectric.buildActivity(HospitalListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_hospital_list);
        // The list fills asynchronously. This waits for the first row, then checks the count
        // exactly, so a third row would fail the test.
        TestServer.await("the hospitals", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount()); // H001 and 455861990-H
        // The first row must be the hospital named in the server's data.
        assertEquals("示例第一医院", ((NewHospitalBean) list.getAdapter().getItem(0)).getOrgName());
    }
}
