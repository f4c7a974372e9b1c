/*
 * Registers a status listener on the SangforAuthManager singleton, then signs in as the H002
 * doctor through SignedIn.tapLogin. It waits until VPNONLINE is heard and the app's main URL
 * points at the VPN address, then logs out from SettingSystemActivity and waits until the last
 * status heard is VPNOFFLINE.
 */
package com.elviro.annetconsultation.engine;

import static org.junit.Assert.assertEquals;

import com.elviro.annetconsultation.activity.SettingSystemActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.hospital.szykyy.R;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.TestServer;

/** The hospital's VPN logged in with the doctor's sign-in where the hospital needs one, and out at logout. */
@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void vpnFollowsTheSignIn() {
        // A copy-on-write list lets the listener add statuses while the await conditions read the
        // list, with no locking.
        List<IConstants.VPNStatus> heard = new CopyOnWriteArrayList<>();
        SangforAuthManager.getInstance().addStatusChangedListener((status, reason) -> heard.add(status));
        // 李华's internet hospital (H002) is reached through its VPN
        LoginActivity login = SignedIn.tapLogin("13900000002", SignedIn.PASSWORD);
        TestServer.await("the main screen", () -> SignedIn.opened(login, "MainActivity"));
        TestServer.await("the VPN online", () -> heard.contains(IConstants.VPNStatus.VPNONLINE));
        // The base URL must have switched to the hospital's VPN endpoint once the VPN is online.
        assertEquals("https://hospital.example/org-b/9990/hospital-b/vpn", ServerUrls.mainUrl);

        SettingSystemActivity settings = Robolectric.buildActivity(SettingSystemActivity.class).setup().get();
        settings.findViewById(R.id.btn_account_logout).performClick();
        // Checks the last status rather than contains(), so only a VPNOFFLINE that came after the
        // online status counts.
        TestServer.await("the VPN offline", () -> heard.get(heard.size() - 1) == IConstants.VPNStatus.VPNOFFLINE);
    }
}
