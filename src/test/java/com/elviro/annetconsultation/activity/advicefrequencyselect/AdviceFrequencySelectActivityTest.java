/*
 * Checks that the frequency picker, built with no extras, replaces its built-in list with the
 * server's order frequencies, and that tapping a row hands back the chosen bean and finishes the
 * screen.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AdviceFrequencySelectActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Nothing starts the screen; opened by its Intent: the server's frequencies replace the built-in ones; the tapped one is handed back. */
    @Test
    public void chooseAFrequency() {
        AdviceFrequencySelectActivity activity = Robolectric.buildActivity(AdviceFrequencySelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_advice_frequency_select);
        // The expected count is the size of the server's seeded table, so the wait ends only once
        // the server list has replaced the built-in one.
        int seeded = server.store().table("orderFrequencies").size();
        TestServer.await("the server's frequencies", () -> list.getAdapter().getCount() == seeded);

        AdviceFrequencyBean first = (AdviceFrequencyBean) list.getAdapter().getItem(0);
        // A null view still reaches the item listener; position 0 is the bean read just above.
        list.performItemClick(null, 0, 0);
        // The result code is compared with the literal value the screen sets.
        assertEquals(2000, shadowOf(activity).getResultCode());
        assertEquals(first.getFrequencyCode(), ((AdviceFrequencyBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("adviceFrequencyBean")).getFrequencyCode());
        assertTrue(activity.isFinishing());
    }
}
