package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.TestServer;

/** The program's start: the splash, its update check against the stand-in, and where it goes next. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public TestServer server = new HomeSupport();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private SharedPrefs userInfo() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.init(app, "user_info");
        return prefs;
    }

    private static WelcomeActivity start(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** On the first start the update check finds no newer build, and the intro opens. */
    @Test
    public void firstBootOpensTheIntro() {
        WelcomeActivity activity = start(null);
        TestServer.await("the intro", () -> SignedIn.opened(activity, "WelcomeGuideActivity"));
        assertFalse(userInfo().getBoolean("first_boot", true));
        assertEquals(CommonUtil.getVersionCode(app), userInfo().getInt("version_code", 0));
    }

    /** A later start with no saved sign-in goes to the sign-in screens. */
    @Test
    public void laterBootWithoutSignInGoesToSignIn() {
        userInfo().putBoolean("first_boot", false);
        userInfo().putInt("version_code", CommonUtil.getVersionCode(app));
        WelcomeActivity activity = start(null);
        TestServer.await("the sign-in", () -> SignedIn.opened(activity, "LoginByVerificationCode1Activity"));
    }

    /** A doctor handed over by another hospital app is registered on the app server and lands on the main screen. */
    @Test
    public void doctorFromAnotherAppSignsIn() {
        Intent intent = new Intent(app, WelcomeActivity.class)
                .putExtra("DoctorData", "{\"dataAccount\":\"J077\",\"doctorName\":\"李华\"}");
        WelcomeActivity activity = start(intent);
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));
        assertNotNull(server.store().find("users", "jobNumber", "J077"));
        assertEquals("wxsy", Store.text(server.store().find("users", "jobNumber", "J077"), "orgCode"));
    }

    /** A doctor handed over while another is signed in and chatting: the app signs in again, and a text sent afterwards is stored as sent. */
    @Test
    public void handOverInARunningAppStillSends() {
        IMLoginManager.getInstance().logout2();
        HomeSupport.signIn();
        HomeSupport.sendsInAChat("一");
        WelcomeActivity activity = start(new Intent(app, WelcomeActivity.class)
                .putExtra("DoctorData", "{\"dataAccount\":\"J077\",\"doctorName\":\"李华\"}"));
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));
        TestServer.await("the IM sign-in", () -> String.valueOf(Store.text(server.store().find("users", "jobNumber", "J077"), "userId"))
                .equals(TIMManager.getInstance().getLoginUser()));
        HomeSupport.sendsInAChat("二");
    }

    /** Leaving the splash with no proxy, debugger or emulator in sight warns that the app runs in the background. */
    @Test
    public void leavingTheSplashWarnsOfTheBackground() {
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop();
        TestServer.await("the warning", () -> String.valueOf(TestServer.lastToast()).contains("在后台运行"));
    }

    /** A hand-over without a job number is refused, and the start goes on as usual (the intro on a first start). */
    @Test
    public void handOverWithoutJobNumberStartsAsUsual() {
        Intent intent = new Intent(app, WelcomeActivity.class).putExtra("DoctorData", "{\"doctorName\":\"赵新\"}");
        WelcomeActivity activity = start(intent);
        TestServer.await("the intro", () -> SignedIn.opened(activity, "WelcomeGuideActivity"));
        assertEquals(null, server.store().find("users", "name", "赵新"));
    }
}
