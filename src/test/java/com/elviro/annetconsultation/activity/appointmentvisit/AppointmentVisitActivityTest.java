/*
 * Checks the appointment-visit screen for a signed-in doctor. The pending tab lists the one
 * appointment awaiting approval. After recreate(), the booked tab, which is ViewPager page 1,
 * still shows its visit with the not-started status. The rebuilt tab is found by the tag
 * FragmentPagerAdapter gives its page fragments.
 */
package com.elviro.annetconsultation.activity.appointmentvisit;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentVisitActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The pending tab lists the doctor's appointments waiting for approval. */
    @Test
    public void listsThePendingAppointments() {
        SignedIn.asDoctor();
        AppointmentVisitActivity activity = Robolectric.buildActivity(AppointmentVisitActivity.class).setup().get();
        RecyclerView pending = activity.findViewById(R.id.rv_appointment_visit);
        // The adapter may still be null before data arrives, so it is checked before its count is
        // read.
        TestServer.await("the pending appointments", () -> pending.getAdapter() != null && pending.getAdapter().getItemCount() == 1);
        assertEquals(1, pending.getAdapter().getItemCount());
    }

    /** A rebuilt screen (rotation) keeps each tab's list: the booked tab still lists the booked visit. */
    @Test
    public void aRebuiltScreenKeepsTheBookedTab() {
        SignedIn.asDoctor();
        ActivityController<AppointmentVisitActivity> controller = Robolectric.buildActivity(AppointmentVisitActivity.class).setup();
        controller.recreate();
        // FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<item id>"; the
        // fragment manager restores page 1 under the same tag after recreate.
        Fragment booked = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_appointment_visit + ":1");
        RecyclerView list = booked.getView().findViewById(R.id.rv_appointment_visit);
        // The child count counts laid-out rows, so this wait ends only once the restored list has
        // drawn its row.
        TestServer.await("the booked appointments", () -> list.getChildCount() == 1);
        assertEquals("未开始", ((TextView) list.getChildAt(0).findViewById(R.id.tv_appointment_visit_status)).getText().toString());
    }
}
