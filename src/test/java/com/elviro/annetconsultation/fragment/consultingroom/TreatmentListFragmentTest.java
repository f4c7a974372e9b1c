/*
 * Tests the treatment-list dialog under Robolectric against the fake backend that the HomeSupport
 * rule serves. Each test signs in, builds Treatment beans from the store's "treatments" rows,
 * shows the fragment as a dialog tagged "treatments", and idles the main looper before touching
 * its view. The test object registers on the default EventBus only after the dialog is up and
 * unregisters in finally, so done collects RoomCreatedMarker events only while rows are tapped.
 * The first test waits for a marker and reads the store row back; the second expects no marker and
 * the dialog still attached.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.bean.Treatment;
import com.elviro.annetconsultation.engine.event.RoomCreatedMarker;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreatmentListFragmentTest {

    /**
     * The rule's store() is the table data that both tests build their treatments from and read
     * results back from.
     */
    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * JUnit makes a new test object for each test method, so this list starts empty in every test
     * and counts never carry over.
     */
    private final List<RoomCreatedMarker> done = new ArrayList<>();

    @Subscribe
    public void onDone(RoomCreatedMarker marker) {
        done.add(marker);
    }

    /** Nothing shows the list; shown on its own with the partner clinic's treatments: confirming one opens its inquiry and closes. */
    @Test
    public void confirmsATreatment() {
        HomeSupport.signIn();
        List<Treatment> treatments = new ArrayList<>();
        // Each row goes through its JSON text into a Treatment, so the list follows the table's
        // order; element 0 is the row tapped later.
        for (JsonObject row : server.store().table("treatments")) treatments.add(JsonUtils.fromJson(row.toString(), Treatment.class));
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        TreatmentListFragment list = new TreatmentListFragment();
        list.setTreatments(treatments);
        list.show(host.getSupportFragmentManager(), "treatments");
        // show() commits the fragment through the main looper; idling runs that commit so
        // getView() below is not null.
        ShadowLooper.idleMainLooper();
        // Registering after the dialog is shown keeps anything posted while it was being built out
        // of done.
        EventBus.getDefault().register(this);
        try {
            RecyclerView rows = list.getView().findViewById(R.id.lv_list);
            // The RecyclerView needs a laid-out size before getChildAt(0) returns a bound row to
            // read or tap.
            HomeSupport.layOut(rows);
            assertEquals(treatments.size(), rows.getAdapter().getItemCount());
            // Reads the status label of the first row as the adapter rendered it, not as stored.
            assertEquals("待诊", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

            HomeSupport.tapRow(rows, 0);
            HomeSupport.inLatestDialog("确定").performClick();
            // The marker is the signal that the inquiry was made; the store row is looked up by
            // the same cureNo and should now carry dealStatus "1" and the signed-in doctor's id.
            HomeSupport.await("the inquiry", () -> !done.isEmpty());
            JsonObject treatment = server.store().find("treatments", "cureNo", treatments.get(0).getCureNo());
            assertEquals("1", treatment.get("dealStatus").getAsString());
            assertEquals("D10001", treatment.get("doctorId").getAsString());
            // The dismiss goes through the looper, so only after idling does the tag lookup return
            // null.
            ShadowLooper.idleMainLooper();
            assertNull(host.getSupportFragmentManager().findFragmentByTag("treatments"));
        } finally {
            // Unregistering in finally runs even when an assertion throws; otherwise the default
            // bus would keep this object and deliver later tests' events to it.
            EventBus.getDefault().unregister(this);
        }
    }

    /** A treatment the clinic no longer has is refused: no inquiry, the list stays open. */
    @Test
    public void unknownTreatmentIsRefused() {
        HomeSupport.signIn();
        // Copies the first seeded row and changes only cureNo to "T-GONE", which no row in the
        // store has, so every other field is still valid.
        Treatment gone = JsonUtils.fromJson(server.store().table("treatments").get(0).toString(), Treatment.class);
        gone.setCureNo("T-GONE");
        List<Treatment> treatments = new ArrayList<>();
        treatments.add(gone);
        FragmentActivity host = HomeSupport.start(FragmentActivity.class);
        TreatmentListFragment list = new TreatmentListFragment();
        list.setTreatments(treatments);
        list.show(host.getSupportFragmentManager(), "treatments");
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().register(this);
        try {
            HomeSupport.tapRow(list.getView().findViewById(R.id.lv_list), 0);
            HomeSupport.inLatestDialog("确定").performClick();
            // A refusal is expected to post no marker, so the wait is for the latest dialog to
            // stop showing instead.
            HomeSupport.await("the refusal", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            ShadowLooper.idleMainLooper();
            assertEquals(0, done.size());
            // Finding the same instance under the tag shows the list was not dismissed.
            assertEquals(list, host.getSupportFragmentManager().findFragmentByTag("treatments"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
