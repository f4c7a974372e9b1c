/*
 * One test of the network failure notice, with no server rule and no sign-in. A click on its OK
 * button must call `finish`, which `isFinishing` then reports.
 */
package com.elviro.annetconsultation.activity.networkfault;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elviro.hospital.szykyy.R;

/** The network failure notice, closed by OK. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFaultActivityTest {

    @Test
    public void okClosesTheNotice() {
        NetworkFaultActivity activity = Robolectric.buildActivity(NetworkFaultActivity.class).setup().get();
        activity.findViewById(R.id.btn_ascertain).performClick();
        assertTrue(activity.isFinishing());
    }
}
