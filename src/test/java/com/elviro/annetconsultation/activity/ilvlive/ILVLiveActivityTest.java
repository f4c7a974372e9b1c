/*
 * Robolectric tests of the doctor's video-call screens for consulting room R1001 (group ZS1_R1001,
 * patient 王建国). Each test signs the doctor in, waits for the IM login as user 10001, and then
 * starts a call screen from the intent the app itself builds. One intent comes through
 * ConsultationState opening the live room, the other through ConsultingCallActivity.start with a
 * room read from the server's consultingRooms table. Both tests hang up, then search the server's
 * stored IM messages for a custom element sent by 10001 to the room's group whose decoded data
 * contains "DOCHANGUP". The hospital cache and the IM login are reset before each test.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ILVLiveActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void fresh() {
        // Clears the hospital cache and logs IM out so each test signs in afresh; idling then runs
        // any callbacks the logout queued.
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /** The call screen of a video call with the patient of room R1001, as the room starts it (ConsultationState, launch()). */
    private ActivityController<ILVLiveActivity> call() {
        SignedIn.asDoctor();
        // The hang-up notice goes out through IM as this user, so the call waits until user 10001
        // is logged in.
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        // Grants camera and microphone on the application, so the call screen finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The group id ZS1_R1001 set here is the peer that sent() later matches.
        ConsultationState.getInstance().setSessionInfo(31001, 4, "ZS1_R1001", "", "王建国");
        ConsultationState.getInstance().openLiveRoom();
        // openLiveRoom starts the screen from the application, so the intent is read from the
        // application's shadow, not from an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ILVLiveActivity.class, intent).setup();
    }

    /** The doctor minimises the call to the floating timer, comes back, and hangs up: the patient is told in the room's group. */
    @Test
    public void minimiseAndHangUp() {
        ActivityController<ILVLiveActivity> controller = call();
        ILVLiveActivity live = controller.get();
        // Overlay drawing is allowed before the minimise tap, because the floating timer draws
        // over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        live.findViewById(R.id.qav_bottombar_minimize_voice_off).performClick();
        assertTrue(shadowOf(live).isTaskMovedToBack());
        // Pausing and then resuming stands for leaving the call and coming back to it.
        controller.pause().resume();

        live.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(live.isFinishing());
        // The notice reaches the server asynchronously, so sent() is polled until it matches or
        // await gives up.
        TestServer.await("the hang-up notice in the room's group", () -> sent("DOCHANGUP"));
    }

    /** The internet-clinic call (started by its Intent: the menu fragment that starts it is shown by nothing) shows the patient's card, hangs up into the room's group. */
    @Test
    public void internetClinicCall() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        JsonObject row = null;
        // Picks the row whose nested consultingRoom.groupId is ZS1_R1001; if several rows match,
        // the last one is kept.
        for (JsonObject r : server.store().table("consultingRooms")) {
            if ("ZS1_R1001".equals(r.getAsJsonObject("consultingRoom").get("groupId").getAsString())) row = r;
        }
        // Gson maps the stored row straight onto the app's bean, so the table's field names must
        // match the bean's.
        ConsultingRoomBean room = new Gson().fromJson(row, ConsultingRoomBean.class);
        // start builds and fires the intent on the application, and the next line reads that
        // intent back.
        ConsultingCallActivity.start(RuntimeEnvironment.getApplication(), room, 31001, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConsultingCallActivity call = Robolectric.buildActivity(ConsultingCallActivity.class, intent).setup().get();
        assertEquals("王建国", ((TextView) call.findViewById(R.id.tv_patient_name)).getText().toString());
        // Name and gender come from the room's patient data, so the card is filled from the intent
        // alone.
        assertEquals("男", ((TextView) call.findViewById(R.id.tv_patient_gender)).getText().toString());

        call.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(call.isFinishing());
        TestServer.await("the hang-up notice in the room's group", () -> sent("DOCHANGUP"));
    }

    private boolean sent(String words) {
        for (JsonObject m : server.store().table("imMessages")) {
            // Only messages sent by 10001 to the room's group count; everything else is skipped.
            if (!"10001".equals(m.get("from").getAsString()) || !"ZS1_R1001".equals(m.get("peer").getAsString())) continue;
            for (JsonElement e : m.getAsJsonArray("elems")) {
                JsonObject elem = e.getAsJsonObject();
                // Custom elements carry Base64 data, which is decoded as UTF-8 and searched for
                // the words as a substring.
                if ("Custom".equals(elem.get("type").getAsString()) && new String(Base64.getDecoder().decode(elem.get("data").getAsString()),
                        StandardCharsets.UTF_8).contains(words)) return true;
            }
        }
        return false;
    }
}
