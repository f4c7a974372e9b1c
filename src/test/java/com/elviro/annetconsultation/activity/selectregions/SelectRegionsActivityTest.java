/*
 * Tests the body region picker. The right list shows the views of the group tapped in the left
 * list, and tapping a view returns RESULT_OK with the group under "region" and the view under
 * "item".
 */
package com.elviro.annetconsultation.activity.selectregions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectRegionsActivityTest {

    /** The hand's views follow the hand group; the tapped one goes back with its group. */
    @Test
    public void picksABodyRegion() {
        SelectRegionsActivity activity = Robolectric.buildActivity(SelectRegionsActivity.class).setup().get();
        ListView groups = activity.findViewById(R.id.lv_limbs);
        ListView views = activity.findViewById(R.id.lv_limbs_region);
        // Before any tap the views list holds 8 items.
        assertEquals(8, views.getAdapter().getCount());
        shadowOf(groups).performItemClick(1);
        // After tapping group 1 it holds 4, so the views list follows the chosen group.
        assertEquals(4, views.getAdapter().getCount());
        // Row 2 of that group's views is 左手背面; the result carries it together with its group 手部.
        shadowOf(views).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("手部", shadowOf(activity).getResultIntent().getStringExtra("region"));
        assertEquals("左手背面", shadowOf(activity).getResultIntent().getStringExtra("item"));
    }
}
