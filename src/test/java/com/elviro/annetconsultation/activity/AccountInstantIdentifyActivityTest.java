/*
 * Drives the phone-rebinding screen end to end against the TestServer rule. A signed-in doctor
 * types a new number, asks for the SMS code, reads the code the server recorded as sent, enters it
 * and confirms. The result is checked in two places, the server's user row and the app's user info
 * held in memory, so a change that updates only one of them fails.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AccountInstantIdentifyActivityTest {

    private static final String NEW_PHONE = "13900000066";

    @Rule
    public TestServer server = new TestServer();

    /** The code sent to the new phone binds it, on the server and on the phone. */
    @Test
    public void rebindsThePhoneWithItsCode() {
        SignedIn.asDoctor();
        AccountInstantIdentifyActivity activity = Robolectric.buildActivity(AccountInstantIdentifyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account_identify_phone)).setText(NEW_PHONE);
        activity.findViewById(R.id.tv_register_identifying).performClick();
        // The code request completes after the click returns, so the test polls until the store
        // holds a code sent to the new number; reading it earlier would put null into the code
        // field.
        TestServer.await("the SMS code", () -> server.store().codes.lastSent(NEW_PHONE) != null);

        ((EditText) activity.findViewById(R.id.et_account_security_identify_code)).setText(server.store().codes.lastSent(NEW_PHONE));
        activity.findViewById(R.id.btn_account_security_instant_identify).performClick();
        TestServer.await("the screen to close", activity::isFinishing);

        // 10001 is taken to be the signed-in doctor's id; the next assertion reads the same user
        // through UserSession, so the server and the app must agree on the new number.
        assertEquals(NEW_PHONE, server.store().find("users", "userId", "10001").get("phone").getAsString());
        assertEquals(NEW_PHONE, UserInfoManager.getInstance().getUserInfoManager2().getUserBaseInfo(UserSession.getUserId()).getPhone());
    }
}
