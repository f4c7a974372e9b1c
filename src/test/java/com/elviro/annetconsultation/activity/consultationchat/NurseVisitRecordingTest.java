/*
 * Robolectric test of the nurse's visit flow in the consultation chat. The TestServer rule
 * supplies a store whose consultingRooms table holds room R1002, and two helpers look up that row
 * and its nested appointment record. The test edits that record before building the activity from
 * it. Each tap on the one end-chat button moves the visit a step forward. Between taps the test
 * waits on the button's label or on the stored status, since each step finishes only after a
 * server round trip.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.Store;
import server.TestServer;

/** The home-nursing visit's sound recording (through room R1002, appointment 5001). */
@RunWith(RobolectricTestRunner.class)
public class NurseVisitRecordingTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Before each test this clears the hospital cache and the IM login, then drains the main
     * looper so the logout's posted work is done before the next sign-in.
     */
    @Before
    public void freshStores() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in server's row of the nurse's room R1002. */
    private JsonObject room() {
        // Rows are matched on the nested consultingRoom.groupId. A missing row fails at once with
        // an AssertionError instead of a null pointer later.
        for (JsonObject r : server.store().table("consultingRooms")) {
            if ("ZS1_R1002".equals(r.getAsJsonObject("consultingRoom").get("groupId").getAsString())) return r;
        }
        throw new AssertionError("no room R1002");
    }

    /**
     * Returns appointNurseBO.appointNurseRecord inside the R1002 row, where the appointment's
     * status lives.
     */
    private JsonObject record() {
        return room().getAsJsonObject("appointNurseBO").getAsJsonObject("appointNurseRecord");
    }

    /** The nurse departs, starts the service (recorded into the appointment's folder) and ends it. */
    @Test
    public void theServiceIsRecordedUnderTheAppointment() {
        // Audio recording is granted up front, so starting the service does not stop at a
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SignedIn.asDoctor();
        // Waits until the IM SDK reports user 10001 as logged in before the chat screen is opened.
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        // the appointment not started yet (status 0), the nurse not yet on her way
        record().addProperty("status", 0);
        // The store's row is turned into the bean through Gson, so the screen is built with the
        // status just set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingChatActivity.class)
                .putExtra("ConsultingRoomBeanKey", new Gson().fromJson(room(), ConsultingRoomBean.class));
        ConsultingChatActivity activity = Robolectric.buildActivity(ConsultingChatActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.tv_end_chat);
        // At status 0 the label offers to depart; each later label marks the next step: start the
        // service, then end it.
        assertEquals("出发", button.getText().toString());

        button.performClick();
        TestServer.await("departed", () -> "开启服务".equals(button.getText().toString()));
        button.performClick();
        TestServer.await("the service started", () -> "结束服务".equals(button.getText().toString()));
        // The recording folder's name is the appointment number 5001, placed under medapp_records
        // on external storage.
        assertTrue("the recording's folder is the appointment's",
                new File(Environment.getExternalStorageDirectory(), "medapp_records/5001").isDirectory());
        button.performClick();
        // Ending is checked in the store, not on the label: the record's status must turn to "20".
        TestServer.await("the service ended", () -> "20".equals(Store.text(record(), "status")));
    }
}
