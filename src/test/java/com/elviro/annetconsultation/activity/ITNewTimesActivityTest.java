/*
 * Opens the IT-news screen against the test server. It waits for three list items, then checks
 * that clicking the first starts a screen whose webUrl extra is that item's address.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ITNewTimesActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The IT news come from the web service, newest first; one opens its page. */
    @Test
    public void readsTheNews() {
        ITNewTimesActivity activity = Robolectric.buildActivity(ITNewTimesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_itnew_times);
        // The news load asynchronously, so the item count is polled instead of read straight after
        // setup.
        TestServer.await("the news", () -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(0);
        assertEquals("https://news.example/it/5g-remote-consultation", shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
    }
}
