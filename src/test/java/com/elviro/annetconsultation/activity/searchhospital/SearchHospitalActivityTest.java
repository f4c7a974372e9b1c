/*
 * Drives the hospital search screen under Robolectric, with the TestServer rule in place for each
 * test. Setting text in the search box is enough to start a search, and the list fills
 * asynchronously, so each test polls with TestServer.await before it acts. The first test taps a
 * row and checks the result code and the NewHospitalBean in the result intent. The second points
 * the app.server system property at a closed local port and expects the network-error string as
 * the last toast.
 */
package com.elviro.annetconsultation.activity.searchhospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchHospitalActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Two characters search the hospitals by name; the tapped one goes back (result 200). */
    @Test
    public void findsAHospitalByName() {
        SearchHospitalActivity activity = Robolectric.buildActivity(SearchHospitalActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_hospital)).setText("第二");
        ListView list = activity.findViewById(R.id.lv_search_hospital);
        // The adapter is empty until the asynchronous search returns, so reading it at once would
        // find no row to tap.
        TestServer.await("the hospitals", () -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        assertEquals(200, shadowOf(activity).getResultCode());
        // The picked row comes back as a serializable NewHospitalBean under "hospital", so row 0
        // must be the hospital with org code H002.
        assertEquals("H002", ((NewHospitalBean) shadowOf(activity).getResultIntent().getSerializableExtra("hospital")).getOrgCode());
    }

    /** With the server out of reach, the search says the network failed. */
    @Test
    public void anUnreachableServerIsToldByToast() {
        // The property is set before the activity is built, and port 1 on loopback has no listener
        // in an ordinary run, so the connection fails.
        System.setProperty("app.server", "http://127.0.0.1:1");
        SearchHospitalActivity activity = Robolectric.buildActivity(SearchHospitalActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_hospital)).setText("第二");
        String netError = activity.getString(R.string.net_error);
        // Both sides are read from resources, so the check follows the string in
        // R.string.net_error.
        TestServer.await("the network toast", () -> netError.equals(TestServer.lastToast()));
    }
}
