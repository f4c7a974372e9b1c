/*
 * Checks the splash screen's automatic sign-in for a doctor who signed in before. Each test first
 * seeds the "user_info" preferences through userInfo() so the start is taken as a returning,
 * signed-in user, then starts the splash with startAndAwaitMain() and waits for the main screen.
 * One test leaves a saved phone and hashed password to sign in with; the other keeps only what an
 * earlier login left behind.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util2.CommonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** The program's start, for a doctor who signed in before. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivitySignInTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Granting storage and phone-state permissions before each test lets the splash go on without
     * stopping at a permission request.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * first_boot false, login_state true and the current version code together mark a user already
     * signed in on this build, so the start is not taken as a first start or a new version.
     */
    private static SharedPrefs userInfo() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.init(app, "user_info");
        prefs.putBoolean("first_boot", false);
        prefs.putBoolean("login_state", true);
        prefs.putInt("version_code", CommonUtil.getVersionCode(app));
        return prefs;
    }

    private static void startAndAwaitMain() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The sign-in reply arrives later than the activity's setup, so the check waits on the
        // condition instead of asserting at once.
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));
    }

    /** From the start: the saved phone and password sign the doctor in. */
    @Test
    public void savedPasswordSignsIn() {
        SharedPrefs prefs = userInfo();
        prefs.putString("userName", SignedIn.PHONE);
        // The password is saved as the MD5 hex digest of SignedIn.PASSWORD, not as plain text.
        prefs.putString("password", CommonUtil.md5Hex(SignedIn.PASSWORD));
        startAndAwaitMain();
        assertEquals("10001", new com.elviro.annetconsultation.activity.login.LoginPrefs().getUserBaseInfo().getUserId());
    }

    /** Signing in again with the token saved at the last login, without a new login. */
    @Test
    public void savedTokenSignsInAgain() {
        SignedIn.asDoctor();
        // asDoctor's own login already started a main screen; clearing it makes the later wait see
        // only the start the splash itself launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the login's main screen
        String token = JsonObjectRequest.getMasterAuthorization();
        // Clearing both the master authorization and the token in memory leaves only the saved
        // preferences to sign in from; the final assertion then proves the splash restored the
        // same master authorization.
        JsonObjectRequest.setMasterAuthorization(null);   // as after the process restarts
        JsonObjectRequest.setToken(null);
        userInfo();
        startAndAwaitMain();
        assertEquals(token, JsonObjectRequest.getMasterAuthorization());
    }
}
