/*
 * Robolectric test of the SMS-code login begun from the welcome guide. The guide's login button
 * starts two screens, the password login and the first SMS step. The test types the phone number,
 * asks for a code, reads the code the server recorded for that phone, and types it on step two. It
 * then waits for the main screen and checks the stored tokens and user id.
 */
package com.elviro.annetconsultation.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.view.VerifyEditText;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginByVerificationCodeTest {

    @Rule
    public TestServer server = new TestServer();

    /** The guide's login opens the SMS login over the password login; phone, code sent, code typed, main screen. */
    @Test
    public void smsCodeLoginOpensMain() {
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_guide_bottom_login).performClick();
        // Two intents are popped. Their order is not assumed: the swap below leaves the SMS step
        // in step1 whichever came first.
        Intent step1 = shadowOf(guide).getNextStartedActivity();
        Intent under = shadowOf(guide).getNextStartedActivity();
        // If the SMS step came second, the two are swapped.
        if (step1.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            Intent swap = step1;
            step1 = under;
            under = swap;
        }
        assertEquals(LoginActivity.class.getName(), under.getComponent().getClassName());
        assertEquals(LoginByVerificationCode1Activity.class.getName(), step1.getComponent().getClassName());

        LoginByVerificationCode1Activity first = Robolectric.buildActivity(LoginByVerificationCode1Activity.class, step1).setup().get();
        ((EditText) first.findViewById(R.id.et_phone)).setText(SignedIn.PHONE);
        first.findViewById(R.id.send_verification_code).performClick();
        // Sending the code is asynchronous, and step two opens only after the server answers.
        TestServer.await("step two", () -> SignedIn.opened(first, "LoginByVerificationCode2Activity"));

        Intent step2 = shadowOf(first).getNextStartedActivity();
        LoginByVerificationCode2Activity second = Robolectric.buildActivity(LoginByVerificationCode2Activity.class, step2).setup().get();
        // The code is taken from the server's record of codes sent to this phone, so the test
        // works with whatever code was generated.
        String code = server.store().codes.lastSent(SignedIn.PHONE);
        ((VerifyEditText) second.findViewById(R.id.verification_code)).setText(code);
        // No button is tapped: the test waits for the main screen right after the code is typed.
        TestServer.await("the main screen", () -> SignedIn.opened(second, "MainActivity"));

        LoginPrefs prefs = new LoginPrefs();
        assertNotNull(prefs.getMasterAuthorization());
        assertNotNull(prefs.getHospitalToken());
        assertEquals("10001", prefs.getUserBaseInfo().getUserId());
    }
}
