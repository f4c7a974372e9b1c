/*
 * Robolectric tests of sign-up. One walks the full path: it types a phone number, asks for a code,
 * reads the code the test server recorded as sent, enters a password twice, registers and waits
 * for the main screen, then checks the stored user. The other taps the code button with no phone
 * and checks that the screen refuses before any code is sent.
 */
package com.elviro.annetconsultation.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Used both to ask for the SMS code and to find the created user afterwards.
     */
    private static final String NEW_PHONE = "13900000055";

    @Rule
    public TestServer server = new TestServer();

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Phone, SMS code, password twice (strength shown), registered and signed in. */
    @Test
    public void registerWithSmsCodeOpensMain() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_register_phone, NEW_PHONE);
        activity.findViewById(R.id.tv_register_identifying).performClick();
        // The store records the last code sent per phone; once one exists, the code request has
        // reached the server.
        TestServer.await("the SMS code", () -> server.store().codes.lastSent(NEW_PHONE) != null);

        type(activity, R.id.et_register_identify_code, server.store().codes.lastSent(NEW_PHONE));
        type(activity, R.id.et_register_password, "Newdoc#2024");
        type(activity, R.id.et_register_confirm_password, "Newdoc#2024");
        // The strength tip updates as the password is typed, before anything is sent.
        assertEquals(activity.getString(R.string.password_good), ((android.widget.TextView) activity.findViewById(R.id.tv_register_password_tip)).getText().toString());
        activity.findViewById(R.id.btn_register_instant_register).performClick();
        // The wait ends when the main screen has been opened, meaning registration succeeded and
        // the user was signed in.
        TestServer.await("the main screen", () -> SignedIn.opened(activity, "MainActivity"));

        JsonObject user = server.store().find("users", "phone", NEW_PHONE);
        assertNotNull(user);
        // The server stores the MD5 hex of the password; the expected value is computed with the
        // app's CommonUtil.md5Hex, so both sides must hash the same way.
        assertEquals(CommonUtil.md5Hex("Newdoc#2024"), user.get("password").getAsString());
    }

    /** An empty phone is caught where the code checks it: no code is asked for. */
    @Test
    public void emptyPhoneIsCaught() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.tv_register_identifying).performClick();
        // The toast is posted, so the main looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.please_input_phone_num), TestServer.lastToast());
        // No code is recorded for an empty phone, showing that no code request was made.
        assertNull(server.store().codes.lastSent(""));
    }
}
