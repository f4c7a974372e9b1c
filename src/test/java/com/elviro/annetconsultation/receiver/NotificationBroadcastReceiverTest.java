/*
 * Tests NotificationBroadcastReceiver by calling onReceive directly with the two actions a
 * notification sends when tapped or swiped away. A plain Application is configured, so the app's
 * own application class does not start. Before each test one notification, id 0 on channel msg, is
 * posted. The shadow application and NotificationManager then show what was started and whether
 * that notification is gone.
 */
package com.elviro.annetconsultation.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The new-message notification's tap and swipe-away, as the notification delivers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationBroadcastReceiverTest {

    /**
     * Set before each test and shared by broadcast and the assertions.
     */
    private Application app;
    private NotificationManager manager;

    @Before
    public void postNotification() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before notify because on Android 8 and later a notification must
        // name an existing channel.
        manager.createNotificationChannel(new NotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(0, new Notification.Builder(app, "msg").setContentTitle("李华").setContentText("[链接]")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
    }

    /**
     * The extras carry the conversation id and notification id 0, which matches the notification
     * posted in setup, so the receiver has the id to clear.
     */
    private Intent broadcast(String action) {
        return new Intent(app, NotificationBroadcastReceiver.class).setAction(action)
                .putExtra("sessionId", "G1001").putExtra("notificationId", 0);
    }

    @Test
    public void tapOpensTheAppOnTheConversationAndClearsTheNotification() {
        new NotificationBroadcastReceiver().onReceive(app, broadcast("notification_clicked"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // A tap must open WelcomeActivity, not the conversation screen directly, and pass the
        // session id on to it.
        assertEquals("com.elviro.annetconsultation.activity.WelcomeActivity", started.getComponent().getClassName());
        assertEquals("G1001", started.getStringExtra("sessionId"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void swipeAwayClearsTheNotificationAndOpensNothing() {
        new NotificationBroadcastReceiver().onReceive(app, broadcast("notification_cancelled"));

        // Null from getNextStartedActivity means the swipe started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(manager).size());
    }
}
