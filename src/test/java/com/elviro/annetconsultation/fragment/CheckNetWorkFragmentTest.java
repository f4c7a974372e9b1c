/*
 * Adds CheckNetWorkFragment on its own to a bare FragmentActivity and counts the windows the
 * shadow window manager holds. It sets IMConfig.connected and posts TimConnectionStatusEvent on
 * the default EventBus, then idles the main looper. It expects exactly one extra window, the
 * disconnection banner, while IM is down, and expects that window gone once IM is connected again.
 */
package com.elviro.annetconsultation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.engine.event.TimConnectionStatusEvent;
import com.elviro.annetconsultation.tencent.IMConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckNetWorkFragmentTest {

    private static List<View> windows(FragmentActivity activity) {
        // The shadow window manager lists every view added as a window, so a banner shown in its
        // own window shows up as one more entry.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Nothing shows it; added on its own: while IM is disconnected in the foreground a banner window shows; reconnected, it goes. */
    @Test
    public void bannerWhileImIsDisconnected() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        // commitNow attaches the fragment at once, before the first event is posted.
        activity.getSupportFragmentManager().beginTransaction().add(new CheckNetWorkFragment(), "network").commitNow();
        // A baseline is taken because the activity's own window is already in the list.
        int before = windows(activity).size();

        // The flag is set before each event, so the flag and the event agree on the connection
        // state.
        IMConfig.connected = false;
        EventBus.getDefault().post(new TimConnectionStatusEvent(1));
        // Runs the work posted to the main thread, so any window change has happened before it is
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, windows(activity).size());
        // The newest window is taken as the banner and searched for its text.
        View banner = windows(activity).get(windows(activity).size() - 1);
        assertNotNull(HomeSupport.withText(banner, "网络连接已断开，请检查网络设置"));

        IMConfig.connected = true;
        EventBus.getDefault().post(new TimConnectionStatusEvent(0));
        ShadowLooper.idleMainLooper();
        assertEquals(before, windows(activity).size());
        // Runs the activity down through pause, stop and destroy, so the fragment goes through its
        // own teardown at the end of the test.
        controller.pause().stop().destroy();
    }
}
