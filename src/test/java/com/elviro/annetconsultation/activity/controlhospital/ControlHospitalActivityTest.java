/*
 * Checks that the hospital-control screen, opened for a signed-in doctor, fills its list from the
 * TestServer rule's seeded data, and that the first entry carries the expected organisation name
 * and data account.
 */
package com.elviro.annetconsultation.activity.controlhospital;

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
public class ControlHospitalActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The older screen lists the same bound hospital accounts. */
    @Test
    public void boundAccountsListed() {
        // Sign-in comes before building the activity, because setup() takes it through create,
        // start and resume in one call.
        SignedIn.asDoctor();
        ControlHospitalActivity activity = Robolectric.buildActivity(ControlHospitalActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_hospital_list);
        // The list fills asynchronously, so the test polls until the adapter has at least one row
        // instead of reading it right after setup.
        TestServer.await("the accounts", () -> list.getAdapter().getCount() > 0);
        // Each adapter item is the hospital bean itself, so the cast gives access to its nested
        // data account.
        NewHospitalBean h = (NewHospitalBean) list.getAdapter().getItem(0);
        assertEquals("示例第一医院", h.getOrgName());
        assertEquals("zhangming", h.getUserDataAccount().getDataAccount());
    }
}
