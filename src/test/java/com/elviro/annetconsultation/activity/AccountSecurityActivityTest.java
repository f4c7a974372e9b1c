/*
 * Checks the account security screen for the signed-in doctor. The bound phone appears as
 * CommonUtil.maskPhone renders it, and tapping the pay-password row starts the pay-password screen
 * in set mode.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The bound phone is shown masked; the pay password opens in set mode while none is set. */
    @Test
    public void showsThePhoneAndOpensThePayPassword() {
        SignedIn.asDoctor();
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        assertEquals(CommonUtil.maskPhone(SignedIn.PHONE), ((TextView) activity.findViewById(R.id.tv_account_bound_phone)).getText().toString());

        activity.findViewById(R.id.ll_account_security_modify_pay_password).performClick();
        // The launch is polled for instead of read at once, since it may follow work that finishes
        // after the click; SignedIn.opened matches the started activity by that name.
        TestServer.await("the pay password screen", () -> SignedIn.opened(activity, "AccountModifyPayPasswordActivity"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The default of true makes a missing extra fail the test. The doctor has no pay password
        // yet, so set mode (false) is expected.
        assertFalse(next.getBooleanExtra("isModifyMode", true));
    }
}
