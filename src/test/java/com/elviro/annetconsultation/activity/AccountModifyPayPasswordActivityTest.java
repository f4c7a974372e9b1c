/*
 * Exercises the pay-password screen in its two modes, chosen by the boolean "isModifyMode" extra.
 * In set mode the two typed entries must match; in modify mode an SMS code sent to the bound phone
 * must also be right. Each test first checks a refusal by reading the last toast after the main
 * looper runs, then the success path. The success path ends when the activity finishes, and the
 * server's stored value is compared with the MD5 hex of the digits.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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
public class AccountModifyPayPasswordActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the screen through its full create, start and resume cycle with the mode extra: false
     * opens set mode, true opens modify mode.
     */
    private AccountModifyPayPasswordActivity open(boolean modify) {
        Intent intent = new Intent().putExtra("isModifyMode", modify);
        return Robolectric.buildActivity(AccountModifyPayPasswordActivity.class, intent).setup().get();
    }

    private static void type(AccountModifyPayPasswordActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the signed-in doctor's stored pay password from the server's users table. Callers
     * upper-case both sides, so the comparison does not depend on the case of the hex digits.
     */
    private String payPassword() {
        return server.store().find("users", "userId", "10001").get("payPassword").getAsString();
    }

    /** With none set yet, the 6 digits typed twice become the pay password; two different ones are refused. */
    @Test
    public void setsThePayPassword() {
        SignedIn.asDoctor();
        AccountModifyPayPasswordActivity activity = open(false);
        type(activity, R.id.et_account_new_password, "135790");
        type(activity, R.id.et_account_confirm_password, "135791");
        activity.findViewById(R.id.btn_account_modify_password).performClick();
        // Running the queued main-thread work is enough here for the refusal toast; the success
        // path below polls instead, because it waits on the server.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.two_password_no_uniformity), TestServer.lastToast());
        // "0" is the stored value while no pay password is set, and the refused attempt must leave
        // it unchanged.
        assertEquals("0", payPassword());

        type(activity, R.id.et_account_confirm_password, "135790");
        activity.findViewById(R.id.btn_account_modify_password).performClick();
        TestServer.await("the password set", activity::isFinishing);
        // 135790 typed twice is stored as its MD5 hex digest, so the expected value is
        // md5Hex("135790") upper-cased.
        assertEquals(CommonUtil.md5Hex("135790").toUpperCase(), payPassword().toUpperCase());
    }

    /** Changing it needs the SMS code sent to the bound phone; a wrong code is refused. */
    @Test
    public void changesItWithTheSmsCode() {
        SignedIn.asDoctor();
        AccountModifyPayPasswordActivity activity = open(true);
        // In modify mode the phone field is already filled with the bound phone, which is where
        // the code request goes.
        assertEquals(SignedIn.PHONE, ((EditText) activity.findViewById(R.id.et_account_identify_phone)).getText().toString());
        activity.findViewById(R.id.btn_account_security_identifying).performClick();
        // Waits for both the recorded code and the screen's acceptance toast, so a late acceptance
        // toast cannot replace the error toast checked below.
        TestServer.await("the SMS code", () -> server.store().codes.lastSent(SignedIn.PHONE) != null
                && activity.getString(R.string.accept_identifying_code).equals(TestServer.lastToast()));
        String code = server.store().codes.lastSent(SignedIn.PHONE);

        // Picks a code sure to differ from the real one: "000000", or "111111" when "000000" is
        // the code actually sent.
        type(activity, R.id.et_account_security_identify_code, "000000".equals(code) ? "111111" : "000000");
        type(activity, R.id.et_account_new_password, "246802");
        type(activity, R.id.et_account_confirm_password, "246802");
        activity.findViewById(R.id.btn_account_modify_password).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.identifying_code_error), TestServer.lastToast());
        // A wrong code must keep the screen open so the user can try again.
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_account_security_identify_code, code);
        activity.findViewById(R.id.btn_account_modify_password).performClick();
        TestServer.await("the password changed", activity::isFinishing);
        assertEquals(CommonUtil.md5Hex("246802").toUpperCase(), payPassword().toUpperCase());
    }
}
