/*
 * Robolectric tests of the unlock screen against the pattern "0125", saved with the lock on (state
 * 2) and drawn on the grid through Gestures. Each test starts from freshly bound preferences and
 * clears them afterwards. One test checks that a miss is counted and reported, and that the right
 * pattern then closes the screen and resets the count. The other checks that five misses in a row
 * lead to the sign-in screen and clear the count.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class GesturePasswordActivityTest {

    private GestureLockPreferences lock;

    @Before
    public void savedPattern() {
        Gestures.forgetLock();
        lock = GestureLockPreferences.getInstance(RuntimeEnvironment.getApplication());
        lock.setPassword("0125");
        lock.setUseState(2);
    }

    @After
    public void leaveNoLock() {
        Gestures.forgetLock();
    }

    private GesturePasswordActivity open() {
        // visible() attaches the window so the grid is laid out; Gestures.draw needs children with
        // real positions to find each cell's centre.
        return Robolectric.buildActivity(GesturePasswordActivity.class).setup().visible().get();
    }

    /** The saved pattern unlocks (the screen closes); a miss counts and says how many tries are left. */
    @Test
    public void theSavedPatternUnlocks() {
        GesturePasswordActivity activity = open();
        ViewGroup grid = activity.findViewById(R.id.glvg_password);
        // Cells 0, 1 and 4 differ from the saved 0, 1, 2 and 5, so this is a miss: the error count
        // becomes 1 and the tip must mention 4 tries left.
        Gestures.draw(grid, 0, 1, 4);
        assertEquals(1, lock.getErrorCount());
        assertTrue(((TextView) activity.findViewById(R.id.tv_tip)).getText().toString().contains("4"));
        assertFalse(activity.isFinishing());

        // Cells 0, 1, 2 and 5, one digit per cell, match "0125", so the screen finishes and the
        // error count goes back to 0.
        Gestures.draw(grid, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(0, lock.getErrorCount());
    }

    /** The fifth miss logs out to the sign-in screen and clears the count. */
    @Test
    public void fiveMissesLogOut() {
        GesturePasswordActivity activity = open();
        ViewGroup grid = activity.findViewById(R.id.glvg_password);
        // The bottom row drawn right to left never matches the saved pattern, so all five draws
        // are misses.
        for (int i = 0; i < 5; i++) Gestures.draw(grid, 8, 7, 6);
        boolean login = false;
        Intent next;
        // The misses may start more than one screen; every started intent is popped, and one of
        // them only has to be LoginActivity, in any order.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            login |= next.getComponent().getClassName().endsWith(".LoginActivity");
        }
        assertTrue(login);
        assertEquals(0, lock.getErrorCount());
    }
}
