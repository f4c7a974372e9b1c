/*
 * Tests the forced-offline path when the same doctor signs in on another phone. The test marks the
 * stored user with a different loginDevice and expires the current master token, then calls the
 * token refresher directly. It waits for the application context to start OffLineActivity and
 * builds that screen from the captured Intent. Tapping re-login must lead to LoginActivity and
 * leave the saved password blank and login_state false in the user_info preferences.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.network.TokenRefresher;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OffLineActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Signed in on another phone, the token renewal forces this one offline; the user signs in again. */
    @Test
    public void signedInElsewhereForcesOfflineThenSignInAgain() {
        SignedIn.asDoctor();
        // what the server's login does when the same doctor signs in on another phone
        server.store().find("users", "phone", SignedIn.PHONE).addProperty("loginDevice", "another-phone");
        // The expired token means the refresh has to go to the server, where the changed
        // loginDevice is seen.
        server.store().tokens.expire(JsonObjectRequest.getMasterAuthorization());

        // Called directly instead of waiting for a request to fail.
        TokenRefresher.refreshToken(null);
        TestServer.await("the offline screen", () -> {
            // peek leaves the Intent queued, so the getNextStartedActivity call after the await
            // still receives it.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && OffLineActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent offline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OffLineActivity activity = Robolectric.buildActivity(OffLineActivity.class, offline).setup().get();
        activity.findViewById(R.id.relogin_bt).performClick();

        // Re-login can start two activities, in either order, so the check accepts LoginActivity
        // as the first or the second.
        String first = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        String second = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        assertEquals(LoginActivity.class.getName(), first.equals(LoginActivity.class.getName()) ? first : second);
        SharedPrefs prefs = SharedPrefs.getInstance();
        // The wrapper is pointed at the user_info file before any read.
        prefs.init(activity, "user_info");
        // The default of null means this passes only if "" was actually written.
        assertEquals("", prefs.getString("password", null));
        assertFalse(prefs.getBoolean("login_state", true));
    }
}
