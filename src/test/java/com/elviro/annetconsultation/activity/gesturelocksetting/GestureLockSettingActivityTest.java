/*
 * Robolectric test of the gesture-lock settings screen: it taps the switch and reset rows and
 * reads the lock state back from GestureLockPreferences. The static preference handles are cleared
 * before and after each test, so the singleton binds to this run's application and no saved
 * pattern carries over. The screen is opened once with no pattern, then rebuilt after a pattern
 * and use state 2 are saved, so the second screen starts from the saved state.
 */
package com.elviro.annetconsultation.activity.gesturelocksetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elviro.annetconsultation.activity.gesturepassword.Gestures;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureLockSettingActivityTest {

    @Before
    public void freshLock() {
        // Without this, the singleton would keep the preferences, and any pattern, of an earlier
        // test's application.
        Gestures.forgetLock();
    }

    @After
    public void leaveNoLock() {
        Gestures.forgetLock();
    }

    /** With no pattern the switch opens the create screen; with one it turns the lock off and on; reset asks for the old one. */
    @Test
    public void turnsTheLockOffAndOnAndResets() {
        GestureLockPreferences lock = GestureLockPreferences.getInstance(RuntimeEnvironment.getApplication());
        GestureLockSettingActivity activity = Robolectric.buildActivity(GestureLockSettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_gesture_lock_use).performClick();
        // The regex strips everything up to the last dot, so the check holds whether the component
        // name is short or fully qualified.
        assertEquals("CreateGesturePasswordActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));

        lock.setPassword("0125");
        // The asserts below show 2 as the on state and 1 as off.
        lock.setUseState(2);
        activity = Robolectric.buildActivity(GestureLockSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_gesture_lock_reset).getVisibility());
        activity.findViewById(R.id.ll_gesture_lock_use).performClick();
        // The first tap turns the lock off: the state drops from 2 to 1 and the reset row is
        // hidden but keeps its space (INVISIBLE, not GONE).
        assertEquals(1, lock.getUseState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_gesture_lock_reset).getVisibility());
        activity.findViewById(R.id.ll_gesture_lock_use).performClick();
        // A second tap turns the lock back on, from 1 to 2.
        assertEquals(2, lock.getUseState());

        activity.findViewById(R.id.ll_gesture_lock_reset).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        // The reset screen learns which screen asked for it from the "activity" extra.
        assertEquals("GestureLockSettingActivity", reset.getStringExtra("activity"));
    }
}
