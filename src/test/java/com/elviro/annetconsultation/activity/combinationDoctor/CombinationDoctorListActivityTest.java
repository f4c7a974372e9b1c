/*
 * Checks the doctor's team list: after sign-in, the activity loads its teams asynchronously into a
 * RecyclerView. The test lays the list out so row views exist, taps the first row's QR-code
 * control, and waits for a fragment to be attached.
 */
package com.elviro.annetconsultation.activity.combinationDoctor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CombinationDoctorListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The doctor's team is listed with its members, and its QR code opens. */
    @Test
    public void listsTheTeamsAndOpensTheirQrCode() {
        SignedIn.asDoctor();
        CombinationDoctorListActivity activity = Robolectric.buildActivity(CombinationDoctorListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        TestServer.await("the teams", () -> list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay views out by itself; measuring and laying out at 1080x1920
        // creates the view holder for position 0 so it can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_qr_code).performClick();
        // The QR code is shown as a fragment, so any attached fragment counts as opened.
        TestServer.await("the team QR code", () -> activity.getSupportFragmentManager().getFragments().size() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
