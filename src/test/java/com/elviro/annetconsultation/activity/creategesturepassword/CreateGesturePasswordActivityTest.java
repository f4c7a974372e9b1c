/*
 * Drives the gesture-password creation screen by drawing cell sequences on its grid through the
 * Gestures helper. A mismatched confirmation must show the not-same tip and leave the screen open.
 * A matching pair must finish the screen, store the pattern in the server's gestures collection
 * under the doctor's user id, and enable the local lock. The stored lock is forgotten before and
 * after each test, so no pattern carries over between tests.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.gesturepassword.Gestures;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CreateGesturePasswordActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void freshLock() {
        // Clearing first means the screen sees no pattern left by an earlier test.
        Gestures.forgetLock();
    }

    @After
    public void leaveNoLock() {
        // Clearing again leaves later tests without a stored, enabled lock.
        Gestures.forgetLock();
    }

    /** The same pattern twice is saved on the server, kept on the phone and turns the lock on; a different second drawing starts over. */
    @Test
    public void drawsAndSavesANewPattern() {
        SignedIn.asDoctor();
        // visible() is added on top of setup() so the grid is attached to a visible window before
        // patterns are drawn on it.
        CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().visible().get();
        ViewGroup grid = activity.findViewById(R.id.glvg_password);
        TextView tip = activity.findViewById(R.id.tv_tip);

        // The first drawing has four cells and the second only three, so the pair differs and the
        // screen reports a mismatch instead of saving.
        Gestures.draw(grid, 0, 3, 6, 7);
        Gestures.draw(grid, 0, 3, 6);
        assertEquals(activity.getString(R.string.gesture_password_not_same), tip.getText().toString());
        assertFalse(activity.isFinishing());

        // After the mismatch the screen starts over, so two new identical drawings form a fresh
        // draw-and-confirm pair.
        Gestures.draw(grid, 0, 3, 6, 7);
        Gestures.draw(grid, 0, 3, 6, 7);
        TestServer.await("the pattern saved", activity::isFinishing);

        // Cells 0, 3, 6 and 7 are saved as the digit string 0367 under the signed-in doctor's user
        // id 10001.
        assertEquals("0367", server.store().find("gestures", "userId", "10001").get("gesture").getAsString());
        GestureLockPreferences lock = GestureLockPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("0367", lock.getPassword());
        assertTrue(lock.isLockEnabled());
    }
}
