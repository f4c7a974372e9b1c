package com.elviro.annetconsultation.av.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.TestServer;

/** J206: an incoming consulting-room call answered (the room opens) or declined. */
@RunWith(RobolectricTestRunner.class)
public class CallInVedioLodingWindowsTest {

    @Rule
    public TestServer server = new TestServer();

    private Intent call;

    @Before
    public void ringing() {
        SignedIn.asDoctor();
        JsonObject row = server.store().table("consultingRooms").get(0);
        ConsultingRoomBean room = new Gson().fromJson(row.toString(), ConsultingRoomBean.class);
        call = new Intent().putExtra("isRoomCall", true).putExtra("consultingRoomBean", room)
                .putExtra("callType", "0").putExtra("senderId", Store.text(row.getAsJsonObject("consultingRoom"), "userId"));
    }

    @Test
    public void answeringOpensTheRoom() {
        // answering needs the camera and the microphone, granted before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallInVedioLodingWindows activity = Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get();
        activity.findViewById(R.id.iv_callin_accept).performClick();
        MediaTests.awaitStarted(activity, ConsultingChatActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningClosesTheCall() {
        CallInVedioLodingWindows activity = Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get();
        activity.findViewById(R.id.iv_callin_reject).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("已拒绝", TestServer.lastToast());
        assertTrue(activity.isFinishing());
    }
}
