/*
 * Tests of the nursing order list against `TestServer`. The first test loads the one seeded order
 * and pulls to refresh, expecting still one row. It then opens the order's appointment screen and
 * checks its fields, and taps the first attachment to reach the enlarged photo. The second test
 * copies the seeded order ten times, waits for a first page of ten, then simulates an upward drag
 * at the list's end and expects the eleventh.
 */
package com.elviro.annetconsultation.activity.nursingorder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.nurseappointmentdetails.NurseAppointmentDetailsActivity;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

/** My nursing orders listed; pulling again reloads page 0, pulling up loads the next; a row opens the appointment, its photo enlarged. */
@RunWith(RobolectricTestRunner.class)
public class NursingOrderActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void listsMyOrdersAndOpensOne() {
        SignedIn.asDoctor();
        NursingOrderActivity activity = Robolectric.buildActivity(NursingOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_nursing_order);
        // The server holds one nursing order for this doctor.
        TestServer.await("my orders", () -> list.getAdapter().getItemCount() == 1);

        // a second pull reloads the first page instead of adding a later one
        ((TwinklingRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).startRefresh();
        // If the pull appended a page instead of reloading page 0, the count would grow past one
        // and this wait would time out.
        TestServer.await("refreshed", () -> list.getAdapter().getItemCount() == 1);

        // Measure and layout create the row views that `getChildAt(0)` reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("陈秀英", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
        // `MediaTests.awaitStarted` waits until the activity has started the given screen and
        // returns its `Intent`.
        Intent details = MediaTests.awaitStarted(activity, NurseAppointmentDetailsActivity.class);

        NurseAppointmentDetailsActivity shown = Robolectric.buildActivity(NurseAppointmentDetailsActivity.class, details).setup().get();
        assertEquals("陈秀英", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
        // Two service items are joined with a newline into one field.
        assertEquals("静脉采血\n压疮护理", ((TextView) shown.findViewById(R.id.tv_service_item)).getText().toString());
        assertEquals("150.0", ((TextView) shown.findViewById(R.id.tv_service_money)).getText().toString());
        // The record id 5001 travels inside the Serializable `appointNurseBO` extra.
        assertEquals(5001L, (long) ((AppointNurseBO) details.getSerializableExtra("appointNurseBO")).getAppointNurseRecord().getId());
        // the patient's photo enlarged
        RecyclerView attachments = shown.findViewById(R.id.rv_image_list);
        // The attachment list also needs measure and layout before a view holder exists at
        // position 0.
        attachments.measure(0, 0);
        attachments.layout(0, 0, 1080, 400);
        attachments.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent big = MediaTests.awaitStarted(shown, com.elviro.annetconsultation.activity.ChatBigImgActivity.class);
        // `imgUrl` is a string `ArrayList`, and its first entry must be the photo's URL.
        assertEquals("https://oss.example/internetHospital/nurse/5001_1.jpg", big.getStringArrayListExtra("imgUrl").get(0));
    }

    /** Pulling up at the list's end loads the next page after the ten orders of the first. */
    @Test
    public void pullingUpLoadsTheNextPage() {
        // Finds the seeded room that carries an `appointNurseBO`; if several do, the last one
        // wins. If none did, `seeded` would stay null and the copy below would throw.
        com.google.gson.JsonObject seeded = null;
        for (com.google.gson.JsonObject room : server.store().table("consultingRooms")) {
            if (room.has("appointNurseBO")) seeded = room;
        }
        // Ids 5002 to 5011 give ten copies, so with the seeded 5001 the server holds eleven
        // orders.
        for (int id = 5002; id <= 5011; id++) {
            // Re-parsing the JSON text makes a deep copy, so changing the id and name never
            // touches the seeded record or the other copies.
            com.google.gson.JsonObject room = new com.google.gson.JsonParser().parse(seeded.toString()).getAsJsonObject();
            room.getAsJsonObject("appointNurseBO").getAsJsonObject("appointNurseRecord").addProperty("id", id);
            room.getAsJsonObject("appointNurseBO").getAsJsonObject("appointNurseRecord").addProperty("patientName", "患者" + id);
            server.store().insert("consultingRooms", room);
        }
        SignedIn.asDoctor();
        NursingOrderActivity activity = Robolectric.buildActivity(NursingOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_nursing_order);
        // The first page stops at ten of the eleven orders.
        TestServer.await("the first page", () -> list.getAdapter().getItemCount() == 10);

        TwinklingRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        // The refresh layout is sized so the touch coordinates below fall inside it.
        layout.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        // `scrollToPosition` takes effect on the next layout pass, so the layout call after it
        // puts the list at its end.
        list.scrollToPosition(9);
        layout.layout(0, 0, 1080, 1920);
        long now = android.os.SystemClock.uptimeMillis();
        // A down at y 1500 and a move to y 900, 50 ms later, make an upward drag of 600 pixels. At
        // the list's end this counts as pulling up.
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 500, 1500, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 500, 900, 0));
        // Eleven rows means the second page added the one remaining order to the first ten.
        TestServer.await("the second page", () -> list.getAdapter().getItemCount() == 11);
    }
}
