/*
 * Checks AlertSoundPlayer's message tone and its repeating alarm through Robolectric's
 * ShadowMediaPlayer. Every created player is recorded in players, and every source gets a 1000 ms
 * duration so playback can start. The alarm test saves an unread message for a user of its own,
 * starts the reminder and pauses the player. It then moves past the next check twice: once while
 * the message is unread, and once after marking it read.
 */
package com.elviro.annetconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The message tone, and the critical-value alarm that rings again every 10 s while a message is unread. */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundPlayerTest {

    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Duration 1000 ms and no preparation delay for any source; without media info the shadow
        // player cannot prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void messageTonePlays() {
        AlertSoundPlayer.getInstance().playOffice();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void criticalAlarmLoopsWhileUnread() throws InterruptedException {
        // A user id made unique by nanoTime keeps messages saved by other tests out of the unread
        // check.
        UserSession.setUserId("alarm-" + System.nanoTime());   // a user of its own: no other test's messages
        AppManager.getInstance().clearAll();
        MessageItem unread = new MessageItem(1, System.currentTimeMillis(), "危急值", "", true, 1, "s1", 0);
        unread.setMsgId("m1");
        // Saved under session id s1, which markAsRead uses below to end the alarm.
        AppManager.getInstance().getMessageStore().save(unread);
        // The flag is set before startReminder so that the reminder loop treats the alarm as on.
        AlertSoundPlayer.alarmActive = true;
        AlertSoundPlayer.getInstance().startReminder(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // The player keeps 5 s between two rings by the wall clock, and the loop looks again every 10 s.
        MediaPlayer player = players.get(0);
        // Pausing first means that isPlaying afterwards can only be true if the loop started the
        // tone again.
        player.pause();
        tenSecondsLater();
        assertTrue("rings again while unread", player.isPlaying());
        player.pause();
        AppManager.getInstance().getMessageStore().markAsRead("s1");
        tenSecondsLater();
        assertFalse("stops once read", player.isPlaying());
    }

    private static void tenSecondsLater() throws InterruptedException {
        // A real 5100 ms sleep clears the 5 s wall-clock gap, which the looper's fake time does
        // not move; then 10 s of looper time reach the next check.
        Thread.sleep(5100);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }
}
