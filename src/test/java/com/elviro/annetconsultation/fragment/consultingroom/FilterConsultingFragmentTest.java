/*
 * Shows the consulting-room filter dialog fragment in a bare activity and checks its selection
 * state only through text colours. A selected condition turns blue, and the reset button turns
 * blue whenever any condition is selected. Reset and OK both return every condition to white, and
 * OK also dismisses the dialog, which the final tag lookup confirms.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterConsultingFragmentTest {

    /** Nothing shows the filter; shown on its own: a tapped condition and the buttons light up; reset clears; OK clears and closes. */
    @Test
    public void conditionsToggleResetAndClose() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // show() commits asynchronously, so the looper is idled before the tag lookup.
        new FilterConsultingFragment().show(host.getSupportFragmentManager(), "filter");
        ShadowLooper.idleMainLooper();
        FilterConsultingFragment filter = (FilterConsultingFragment) host.getSupportFragmentManager().findFragmentByTag("filter");
        TextView inProgress = filter.getView().findViewById(R.id.conversation_filter_condition_1_2);
        TextView video = filter.getView().findViewById(R.id.conversation_filter_condition_2_3);
        TextView reset = filter.getView().findViewById(R.id.conversation_filter_reset);
        // Colours are resolved from resources, so the asserts compare against whatever the app's
        // blue and white are.
        int blue = ContextCompat.getColor(host, R.color.blue);
        int white = ContextCompat.getColor(host, R.color.white);

        inProgress.performClick();
        assertEquals(blue, inProgress.getCurrentTextColor());
        assertEquals(blue, reset.getCurrentTextColor());
        // A second tap deselects the condition; with nothing left selected, reset goes back to
        // white as well.
        inProgress.performClick();
        assertEquals(white, inProgress.getCurrentTextColor());
        assertEquals(white, reset.getCurrentTextColor());

        // Two conditions from different groups are selected, so reset is shown to clear more than
        // one.
        inProgress.performClick();
        video.performClick();
        reset.performClick();
        assertEquals(white, inProgress.getCurrentTextColor());
        assertEquals(white, video.getCurrentTextColor());

        video.performClick();
        // OK with one condition selected: after idling, the selection is cleared and the dialog is
        // gone.
        filter.getView().findViewById(R.id.conversation_filter_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(white, video.getCurrentTextColor());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("filter"));
    }
}
