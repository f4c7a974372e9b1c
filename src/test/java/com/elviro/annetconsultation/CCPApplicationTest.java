package com.elviro.annetconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The process: its start (J5), the app lock after a long stay in the background (J6), and quitting (J8). */
@RunWith(RobolectricTestRunner.class)
public class CCPApplicationTest {

    /** J5: Android creates the manifest's Application, which runs its SDK set-up whole and names the app. */
    @Test
    public void processStartRunsWhole() {
        CCPApplication app = (CCPApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CCPApplication.getInstance());
        assertEquals(app.getString(R.string.app_name), CCPApplication.getAppName());
        assertNotNull(app.getAppManager());
        assertTrue(new File(AppPaths.voiceDir).isDirectory());
    }

    private static void leftForSeconds(long seconds, int hospitalTimeout) {
        NewHospitalBean hospital = new NewHospitalBean();
        NewHospitalBean.OrganizationConfigBean config = new NewHospitalBean.OrganizationConfigBean();
        config.setAccountDataTimeout(hospitalTimeout);
        hospital.setOrganizationConfig(config);
        HospitalCache.saveCurrentHospital(hospital);
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_LOCK", Context.MODE_PRIVATE).edit()
                .putLong("EXIT_TIME", System.currentTimeMillis() - seconds * 1000).apply();
        CCPApplication.getInstance().setEnabledFlag(false);
        CCPApplication.getInstance().setLoginFlag(false);
    }

    /** J6: back after longer than the hospital's timeout, the app locks. */
    @Test
    public void longStayInTheBackgroundLocks() {
        leftForSeconds(400, 300);
        Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        assertTrue(CCPApplication.getInstance().getLoginFlag());
        assertTrue(CCPApplication.getInstance().isEnabled());
    }

    /** J6: a shorter stay, or a hospital with no timeout, does not lock. */
    @Test
    public void shortStayOrNoTimeoutDoesNotLock() {
        leftForSeconds(200, 300);
        Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        assertFalse(CCPApplication.getInstance().getLoginFlag());
        leftForSeconds(100000, 0);
        Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        assertFalse(CCPApplication.getInstance().getLoginFlag());
    }

    /** J8: quitting closes every open screen and logs the VPN out (the process ends on the VPN's next word). */
    @Test
    public void quitClosesEveryScreen() {
        Activity screen = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        assertSame(screen, ActivityStack.getInstance().getActivityByName("WelcomeGuideActivity"));
        CCPApplication.getInstance().initVpnListener();
        assertTrue(screen.isFinishing());
    }
}
