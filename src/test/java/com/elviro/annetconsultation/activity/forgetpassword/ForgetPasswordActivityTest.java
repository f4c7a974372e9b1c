/*
 * Walks the password-reset form end to end, starting signed out. The phone number is typed and a
 * code is requested, and the test waits for the store to record a code sent to that phone. That
 * code is typed back along with the new password twice. Submitting must lead to the main screen,
 * and the user's stored password must equal the MD5 hex of the new one.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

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
public class ForgetPasswordActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private static void type(ForgetPasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code sent to the phone resets the password, then the doctor is signed in with it. */
    @Test
    public void resetPasswordThenSignedIn() {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(activity, R.id.et_forget_password_phone, SignedIn.PHONE);
        activity.findViewById(R.id.btn_forget_password_identifying).performClick();
        // The code is not known in advance; the store's last code sent to the phone supplies it
        // once it exists.
        TestServer.await("the SMS code", () -> server.store().codes.lastSent(SignedIn.PHONE) != null);

        type(activity, R.id.et_forget_password_identify_code, server.store().codes.lastSent(SignedIn.PHONE));
        type(activity, R.id.et_forget_password_new_password, "Reset#2025x");
        type(activity, R.id.et_forget_password_confirm_password, "Reset#2025x");
        activity.findViewById(R.id.btn_forget_password_instant_modify).performClick();
        // Reaching MainActivity shows the reset also signs the doctor in with the new password.
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));

        // The store holds the MD5 hex of the password, so the expected value is hashed the same
        // way.
        assertEquals(CommonUtil.md5Hex("Reset#2025x"), server.store().find("users", "phone", SignedIn.PHONE).get("password").getAsString());
    }
}
