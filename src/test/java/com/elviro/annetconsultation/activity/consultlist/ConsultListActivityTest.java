/*
 * Robolectric check that the consult list shows the four bundled entries, and that tapping the
 * first entry starts an activity carrying that entry's webUrl extra.
 */
package com.elviro.annetconsultation.activity.consultlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsultListActivityTest {

    /** The items of consult.json are listed; one opens its page. */
    @Test
    public void listsTheBundledItems() {
        ConsultListActivity activity = Robolectric.buildActivity(ConsultListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_consult);
        assertEquals(4, list.getAdapter().getCount());
        // Clicking position 0 fires the list's item listener; the shadow activity then hands over
        // the intent it started.
        shadowOf(list).performItemClick(0);
        assertEquals("https://app.example/consult/guide/apply",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
    }
}
