/*
 * Taps tv_check_us and inspects the Intent it starts: an outside app's new-order action, the
 * callback action this app expects the answer on, and an order content string naming the lung as
 * body part.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XinmingyiUsAcitvityTest {

    /** The imaging order goes to the outside app with the reply action this app listens to. */
    @Test
    public void sendsTheOrderToTheImagingApp() {
        XinmingyiUsAcitvity activity = Robolectric.buildActivity(XinmingyiUsAcitvity.class).setup().get();
        activity.findViewById(R.id.tv_check_us).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jishimed.order.action.NEW", order.getAction());
        // The callback extra carries this package's DICOM action, which the outside app is to
        // answer with.
        assertEquals("com.elviro.annetconsultation.action.DICOM", order.getStringExtra("com.jishimed.order.callback.action"));
        // Only a substring is checked, so other fields of the JSON content and their order do not
        // matter.
        assertTrue(order.getStringExtra("com.jishimed.order.content").contains("\"bodypart\":\"LUNG\""));
    }
}
