/*
 * Opens the demo image screen, waits until the first page's ImageView holds a picture, then drives
 * the previous and next buttons to show the pager stops at index 0 and at index 9.
 */
package com.elviro.annetconsultation.activity.aatest;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** The demo screen pages through the image host's screenshots, and its buttons stop at both ends. */
@RunWith(RobolectricTestRunner.class)
public class ImageTestActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void pagesThroughTheScreenshots() {
        ImageTestActivity activity = Robolectric.buildActivity(ImageTestActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_image);
        // The pictures come from the test server after setup, so the check waits until a page view
        // exists and its image is set.
        TestServer.await("the first screenshot", () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.iv)).getDrawable() != null);

        activity.findViewById(R.id.last_pager).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Twelve taps are more than the nine steps from 0 to 9; without the stop the index would
        // run past 9.
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.next_pager).performClick();
        }
        // Ending at 9 rather than 12 shows the next button holds at the last page.
        assertEquals(9, pager.getCurrentItem());
        activity.findViewById(R.id.last_pager).performClick();
        assertEquals(8, pager.getCurrentItem());
    }
}
