/*
 * Tests the internet hospital search with the TestServer rule in place. Chinese text in the search
 * box starts an asynchronous lookup whose single match, tapped, goes back with result code 1 and
 * the bean under "hospital". Latin text leaves the list empty.
 */
package com.elviro.annetconsultation.activity.searchnethospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchNetHospitalActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Internet hospitals are found by a Chinese name and the tapped one goes back (result 1). */
    @Test
    public void findsAnInternetHospital() {
        SearchNetHospitalActivity activity = Robolectric.buildActivity(SearchNetHospitalActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_hospital)).setText("妇幼");
        ListView list = activity.findViewById(R.id.lv_search_hospital);
        // Waits for exactly one row, so a fixture that gave a second match for this text would
        // fail here rather than at the tap.
        TestServer.await("the hospitals", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The result code is 1, not Activity.RESULT_OK (-1), so the caller must test for 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        // The hospital comes back as a serializable NetHospltalBean; its org code must be NH003.
        assertEquals("NH003", ((NetHospltalBean) shadowOf(activity).getResultIntent().getSerializableExtra("hospital")).getOrgCode());
    }

    /** Latin letters do not search (the code asks for Chinese text). */
    @Test
    public void doesNotSearchLatinText() {
        SearchNetHospitalActivity activity = Robolectric.buildActivity(SearchNetHospitalActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_hospital)).setText("ab");
        ListView list = activity.findViewById(R.id.lv_search_hospital);
        // The adapter is read right after setText, with no wait and no server call awaited.
        assertEquals(0, list.getAdapter().getCount());
    }
}
