/*
 * Tests SelectHospitalActivity for a signed-in doctor. The list loads from the server; the first
 * row tapped returns code 200 with a SelectedHospital under "selectedHospital" carrying the org
 * code and the doctor's data account for it.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SelectHospitalActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The hospitals the doctor holds data accounts in; the tapped one goes back (result 200). */
    @Test
    public void choosesAHospital() {
        SignedIn.asDoctor();
        SelectHospitalActivity activity = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_select_hospital_list);
        // Loaded asynchronously; exactly two accounts are expected.
        TestServer.await("the hospitals", () -> list.getAdapter().getCount() == 2); // H001 and 455861990-H
        shadowOf(list).performItemClick(0);
        assertEquals(200, shadowOf(activity).getResultCode());
        SelectedHospital chosen = (SelectedHospital) shadowOf(activity).getResultIntent().getSerializableExtra("selectedHospital");
        // Row 0 is H001, whose data account for this doctor is "zhangming".
        assertEquals("H001", chosen.getOrgCode());
        assertEquals("zhangming", chosen.getDataAccount());
    }
}
