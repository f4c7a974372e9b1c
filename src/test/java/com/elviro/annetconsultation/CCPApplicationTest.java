/*
 * Tests the Application under Robolectric: its start, the lock after a stay in the background,
 * quitting, and the screen list. leftForSeconds sets up the lock check. It stores a hospital
 * timeout, backdates EXIT_TIME in the APP_LOCK preferences by the given seconds and clears both
 * flags, and starting WelcomeGuideActivity then runs the check. The quit test swaps in a
 * SecurityManager that turns System.exit into an exception. It restores the manager and clears the
 * VPN status listeners in a finally block.
 */
package com.elviro.annetconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.sangfor.ssl.SangforAuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.List;

import server.TestServer;

/** The process: its start, the app lock after a long stay in the background, and quitting. */
@RunWith(RobolectricTestRunner.class)
public class CCPApplicationTest {

    /** Android creates the manifest's Application, which runs its SDK set-up whole and names the app. */
    @Test
    public void processStartRunsWhole() {
        CCPApplication app = (CCPApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CCPApplication.getInstance());
        assertEquals(app.getString(R.string.app_name), CCPApplication.getAppName());
        assertNotNull(app.getAppManager());
        assertTrue(new File(AppPaths.voiceDir).isDirectory());
    }

    /**
     * Example: seconds 400 with timeout 300 sets EXIT_TIME to now minus 400000 ms, which is past
     * the timeout and locks; 200 with 300 does not lock.
     */
    private static void leftForSeconds(long seconds, int hospitalTimeout) {
        NewHospitalBean hospital = new NewHospitalBean();
        NewHospitalBean.OrganizationConfigBean config = new NewHospitalBean.OrganizationConfigBean();
        config.setAccountDataTimeout(hospitalTimeout);
        hospital.setOrganizationConfig(config);
        HospitalCache.saveCurrentHospital(hospital);
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_LOCK", Context.MODE_PRIVATE).edit()
                .putLong("EXIT_TIME", System.currentTimeMillis() - seconds * 1000).apply();
        // Both flags start false, so after the activity starts they show only what the lock check
        // set.
        CCPApplication.getInstance().setEnabledFlag(false);
        CCPApplication.getInstance().setLoginFlag(false);
    }

    /** Back after longer than the hospital's timeout, the app locks: the unlock dialog refuses a wrong password and Back, the right one unlocks. */
    @Test
    public void longStayInTheBackgroundLocks() {
        // The stored password is an MD5 hex digest, so the dialog's check works on that form and
        // not on the plain text.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("password", CommonUtil.md5Hex("Doctor@2024")).apply();
        leftForSeconds(400, 300);
        Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        assertTrue(CCPApplication.getInstance().getLoginFlag());
        assertTrue(CCPApplication.getInstance().isEnabled());
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        EditText password = lock.findViewById(R.id.et_dialog_password);
        password.setText("Doctor@2023");
        DialogClicks.tap("验 证");
        ShadowLooper.idleMainLooper();
        // A wrong password shows this toast and leaves both the dialog and the login flag in
        // place.
        assertEquals("密码错误,请重新输入", TestServer.lastToast());
        assertTrue(lock.isShowing());
        assertTrue(CCPApplication.getInstance().getLoginFlag());
        lock.onBackPressed(); // Back does not close the lock
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isShowing());
        password.setText("Doctor@2024");
        DialogClicks.tap("验 证");
        // The right password dismisses the lock and clears the login flag without a looper run.
        assertFalse(lock.isShowing());
        assertFalse(CCPApplication.getInstance().getLoginFlag());
    }

    /** A shorter stay, or a hospital with no timeout, does not lock. */
    @Test
    public void shortStayOrNoTimeoutDoesNotLock() {
        leftForSeconds(200, 300);
        Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        assertFalse(CCPApplication.getInstance().getLoginFlag());
        assertNull(ShadowDialog.getLatestDialog());
        // Even a very long absence does not lock when the hospital's timeout is 0.
        leftForSeconds(100000, 0);
        Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        assertFalse(CCPApplication.getInstance().getLoginFlag());
    }

    /** Quitting closes every open screen, logs the VPN out and ends the process, also with the VPN no longer
     *  online (a hospital without VPN chosen since its sign-in). */
    @Test
    public void quitClosesEveryScreenAndEndsTheProcess() {
        Activity screen = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        assertSame(screen, ActivityStack.getInstance().getActivityByName("WelcomeGuideActivity"));
        // A login followed by a logout leaves the VPN no longer online when quitting starts.
        VpnManager.getInstance().login(screen, SangforVPNConfig.builder().vpnUrl("vpn.h001.example:443")
                .userName("zhangming").password("Vpn@2024").build());
        ShadowLooper.idleMainLooper();
        VpnManager.getInstance().logout();
        ShadowLooper.idleMainLooper();
        // An empty checkPermission allows every other operation, including setting the manager
        // back; checkExit turns System.exit into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The screen finishes at once; the exit comes only when the main looper runs the work
            // posted by this call.
            CCPApplication.getInstance().initVpnListener();
            assertTrue(screen.isFinishing());
            // The exception thrown by exit surfaces from idling the looper, and its message shows
            // status 0.
            SecurityException exit = assertThrows(SecurityException.class, ShadowLooper::idleMainLooper);
            assertEquals("exit 0", exit.getMessage());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // Restored in finally so that later tests can exit normally, and the listener list on
            // the SangforAuthManager singleton is cleared so this test's listener does not stay.
            System.setSecurityManager(null);
            ((List<?>) ReflectionHelpers.getField(SangforAuthManager.getInstance(), "statusListeners")).clear();
        }
    }

    /** Of two open screens of one kind, closing the older leaves the newer open and on the list that quitting closes. */
    @Test
    public void closingTheOlderOfTwoLikeScreensLeavesTheNewerOpen() {
        ActivityController<WelcomeGuideActivity> older =
                Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        Activity newer = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        // The older screen is finished and destroyed in full, yet the lookup by name must still
        // return the newer one.
        older.get().finish();
        older.pause().stop().destroy();
        assertFalse(newer.isFinishing());
        assertSame(newer, ActivityStack.getInstance().getActivityByName("WelcomeGuideActivity"));
    }
}
