/*
 * Tests rejoining a group call from a chat's call row, and the handling of an expired invitation.
 * The first test saves a call message in the message store, opens the group's ChatActivity and
 * taps the row's custom info view. It then checks the started ILVLiveActivity intent and
 * ConsultationState. The second test passes an invalid invitation straight to
 * ReinviteActivity.handleAvMessage.
 */
package com.elviro.annetconsultation.av.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.bean.AvMsgItem;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.tencent.im.ConsultationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** Rejoining a running group call from its invitation; an expired one only says so. */
@RunWith(RobolectricTestRunner.class)
public class ReinviteActivityTest {

    @org.junit.Rule
    public TestServer server = new TestServer();

    /**
     * Builds a chat-type-1 message whose AV part names room "88001" and carries the given validity
     * flag; only the invalid form is used below.
     */
    private static MessageItem invitation(boolean valid) {
        MessageItem item = new MessageItem();
        item.setChatType(1);
        item.setAvMsg(new AvMsgItem().setAvRoomId("88001").setAvMsgIsValid(valid));
        return item;
    }

    /** The call row of a discussion group's chat (kept in the message store as the IM handler keeps it), tapped. */
    @Test
    public void aRunningCallIsRejoined() {
        com.elviro.annetconsultation.activity.login.SignedIn.asDoctor();
        MessageItem call = new MessageItem(9, System.currentTimeMillis(), "音视频通话", "", true, 1, "@TGS#88001", 1);
        // An id built from System.nanoTime gives this saved message its own id on each run.
        call.setMsgId("av-" + System.nanoTime());
        // Fills the AvMsg of the constructed message with the room and a valid flag, making it a
        // live invitation.
        call.getAvMsg().setAvRoomId("88001").setAvMsgIsValid(true);
        com.elviro.annetconsultation.track.AppManager.getInstance().getMessageStore().save(call);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), com.elviro.annetconsultation.activity.ChatActivity.class)
                .putExtra("sessionId", "@TGS#88001").putExtra("sessionType", 1);
        android.widget.ListView rows = org.robolectric.Robolectric.buildActivity(com.elviro.annetconsultation.activity.ChatActivity.class, chat)
                .setup().get().findViewById(com.elviro.hospital.szykyy.R.id.lv_chat_messages);
        // Row 0 is built straight from the list's adapter with no view to reuse, and its custom
        // info view is clicked.
        rows.getAdapter().getView(0, null, rows).findViewById(com.elviro.hospital.szykyy.R.id.tv_custom_info).performClick();
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ILVLiveActivity.class.getName(), live.getComponent().getClassName());
        // After the tap, ConsultationState reports state 2.
        assertEquals(2, ConsultationState.getInstance().getState());
        // the group call screen, built as it opens, is in the invitation's room
        assertEquals(88001, ConsultationState.getInstance().getRoomId());
        // The room id comes from the "88001" room string, and the call type is 2, the group type.
        assertEquals(2, ConsultationState.getInstance().getType());
        // Builds the call screen from the captured intent; the test passes if that completes
        // without an exception.
        org.robolectric.Robolectric.buildActivity(ILVLiveActivity.class, live).setup();
    }

    @Test
    public void anExpiredInvitationIsOnlyReported() {
        ReinviteActivity.handleAvMessage(invitation(false));
        // Runs the work posted to the main looper, so the toast has been shown before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("该会诊消息已经失效", TestServer.lastToast());
        // A null next started activity means the expired invitation opened no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
