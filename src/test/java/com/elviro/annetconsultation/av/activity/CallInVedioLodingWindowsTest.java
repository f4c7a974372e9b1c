/*
 * Drives the incoming-call screen CallInVedioLodingWindows through answering and declining, using
 * the TestServer rule's seeded data. The consulting-room tests use the intent that ringing()
 * builds from the first seeded consultingRooms row. The colleague and group tests build their own
 * intents and go through answer(). That helper grants camera and microphone, taps accept, drains
 * every activity started on the application and builds the resulting ILVLiveActivity.
 * ConsultationState is a shared singleton that the answer fills with the room number and call
 * type, and the tests read it afterwards.
 */
package com.elviro.annetconsultation.av.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.TestServer;

/** An incoming consulting-room call answered (the room opens) or declined. */
@RunWith(RobolectricTestRunner.class)
public class CallInVedioLodingWindowsTest {

    /**
     * The rule provides the server whose store ringing() reads the seeded room from.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Built by ringing() before each test, but only the first two tests launch the screen with it.
     */
    private Intent call;

    @Before
    public void ringing() {
        SignedIn.asDoctor();
        // Row 0 of consultingRooms is turned into a ConsultingRoomBean through Gson, so the extras
        // carry the room the server holds; the sender is that room's userId field.
        JsonObject row = server.store().table("consultingRooms").get(0);
        ConsultingRoomBean room = new Gson().fromJson(row.toString(), ConsultingRoomBean.class);
        call = new Intent().putExtra("isRoomCall", true).putExtra("consultingRoomBean", room)
                .putExtra("callType", "0").putExtra("senderId", Store.text(row.getAsJsonObject("consultingRoom"), "userId"));
    }

    @Test
    public void answeringOpensTheRoom() {
        // answering needs the camera and the microphone, granted before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // setup() takes the activity through create, start and resume, so the accept button exists
        // before it is clicked.
        CallInVedioLodingWindows activity = Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get();
        activity.findViewById(R.id.iv_callin_accept).performClick();
        // Waits until the consulting chat has been started from this activity; after that the call
        // screen must be finishing.
        MediaTests.awaitStarted(activity, ConsultingChatActivity.class);
        assertTrue(activity.isFinishing());
    }

    /** The call rings (the asset's tone, looping) until it is declined. */
    @Test
    public void decliningClosesTheCall() {
        java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<>();
        // Every media source is reported as 1000 ms long with no preparation delay, so the
        // ringtone player can start at once.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each MediaPlayer created while the screen opens, so the next check can count
        // them.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CallInVedioLodingWindows activity = Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get();
        // Exactly one player must exist, and it must be playing and looping before the decline.
        assertTrue("the ring", players.size() == 1 && players.get(0).isPlaying() && players.get(0).isLooping());
        activity.findViewById(R.id.iv_callin_reject).performClick();
        // Idling the main looper runs the work the decline posted, so the toast and the finish are
        // in place before the asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("已拒绝", TestServer.lastToast());
        assertTrue(activity.isFinishing());
    }

    /** A colleague's one-to-one call answered: his chat opens and the call screen enters the room the invitation names, showing who calls. */
    @Test
    public void answeringAColleaguesCall() {
        // The friend store fills asynchronously; the test waits for friend 10002 so the caller's
        // name can be compared on the call screen.
        TestServer.await("李华 among the friends", () -> UserInfoManager.getInstance().getFriendStore().getFriend("10002") != null);
        ILVLiveActivity live = answer(new Intent().putExtra("callType", "0").putExtra("roomNum", "88003")
                .putExtra("sessionId", "10002").putExtra("senderId", "10002"));
        // The roomNum extra "88003" ends up in ConsultationState as the integer room id 88003.
        assertEquals(88003, ConsultationState.getInstance().getRoomId());
        // callType "0" gives type 1, while callType "1" in the group test gives type 2.
        assertEquals(1, ConsultationState.getInstance().getType());
        assertEquals(UserInfoManager.getInstance().getFriendStore().getFriend("10002").getName(),
                ((TextView) live.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** A discussion group's call answered: the group's chat and the group call screen open, in the invitation's room. */
    @Test
    public void answeringAGroupCall() {
        ILVLiveActivity live = answer(new Intent().putExtra("callType", "1").putExtra("roomNum", "88002")
                .putExtra("sessionId", "G10001").putExtra("senderId", "10002"));
        assertEquals(88002, ConsultationState.getInstance().getRoomId());
        assertEquals(2, ConsultationState.getInstance().getType());
        // This label on the voice-off button is the group call screen's, which shows the group
        // layout was built.
        assertEquals("仅语音", ((TextView) live.findViewById(R.id.qav_bottombar_minimize_voice_off)).getText().toString());
        live.findViewById(R.id.qav_bottombar_hangup).performClick();
        assertTrue(live.isFinishing());
    }

    /** Answers the call (camera and microphone granted): the chat is started, then the call screen, which is built as it opens. */
    private ILVLiveActivity answer(Intent call) {
        // Answering waits until the IM session is logged in as user 10001.
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallInVedioLodingWindows activity = Robolectric.buildActivity(CallInVedioLodingWindows.class, call).setup().get();
        activity.findViewById(R.id.iv_callin_accept).performClick();
        // started: the chat, then the call screen (from the application, ConsultationState.resumeLiveRoom)
        java.util.Map<String, Intent> started = new java.util.HashMap<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue;
        // intents are keyed by class name, so a later start of the same class replaces an earlier
        // one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.put(next.getComponent().getClassName(), next);
        }
        assertTrue(started.containsKey(ChatActivity.class.getName()));
        // The intent of the call screen that the application started after the chat.
        Intent live = started.get(ILVLiveActivity.class.getName());
        assertTrue(activity.isFinishing());
        return Robolectric.buildActivity(ILVLiveActivity.class, live).setup().get();
    }
}
