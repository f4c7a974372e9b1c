/*
 * Robolectric tests of the password login against the test server. With the right credentials it
 * reaches MainActivity with four tabs and leaves the tokens and user in LoginPrefs and
 * UserSession. With a wrong password it shows the refusal toast, starts nothing and stores no
 * master authorization.
 */
package com.elviro.annetconsultation.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Phone and password, then the hospitals, then the main screen and its four tabs; the tokens and the user stay for auto-login. */
    @Test
    public void passwordLoginOpensMainAndKeepsTheTokens() {
        LoginActivity activity = SignedIn.tapLogin(SignedIn.PHONE, SignedIn.PASSWORD);
        // Login finishes asynchronously. opened() only peeks, so the MainActivity intent stays
        // queued for the next line.
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));
        // The main screen is built from the very intent the login started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabCount());
        LoginPrefs prefs = new LoginPrefs();
        assertNotNull(prefs.getMasterAuthorization());
        assertNotNull(prefs.getHospitalToken());
        // The user id is checked both in the saved prefs, used for auto-login, and in the live
        // session.
        assertEquals("10001", prefs.getUserBaseInfo().getUserId());
        assertEquals("10001", UserSession.getUserId());
        assertEquals("H001", UserSession.getNetHospitalUserInfo().getHospital().getOrgCode());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = SignedIn.tapLogin(SignedIn.PHONE, "Wrong#2024");
        // The only sign of the refusal is the last toast's text, so the test polls for it.
        TestServer.await("the refusal", () -> "密码错误".equals(TestServer.lastToast()));
        // peek rather than pop: the check is only that nothing at all was started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(new LoginPrefs().getMasterAuthorization());
    }
}
