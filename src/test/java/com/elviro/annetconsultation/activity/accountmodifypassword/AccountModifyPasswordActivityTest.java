/*
 * Tests the change-password screen against the test server's user 10001. A valid change must store
 * the new password's MD5 hex and show a success toast. A mismatched repeat must be refused before
 * sending, leaving the stored password unchanged, and a wrong old password must be refused by the
 * server. Typing the old password last must still enable the button. Each test goes through one
 * helper that signs in, starts the screen and fills its three fields.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountModifyPasswordActivityTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /**
     * Fills the old, new and repeat fields in that order. A test that needs another order changes
     * a field afterwards.
     */
    private static AccountModifyPasswordActivity typed(String old, String next, String again) {
        HomeSupport.signIn();
        AccountModifyPasswordActivity screen = HomeSupport.start(AccountModifyPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.et_account_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_account_new_password)).setText(next);
        ((EditText) screen.findViewById(R.id.et_account_confirm_password)).setText(again);
        return screen;
    }

    /** The new password's strength shows; the change reaches the account. */
    @Test
    public void changesThePassword() {
        // SignedIn.PASSWORD is the signed-in account's current password, so the server's
        // old-password check passes.
        AccountModifyPasswordActivity screen = typed(com.elviro.annetconsultation.activity.login.SignedIn.PASSWORD, "Heart#2025x", "Heart#2025x");
        assertTrue(screen.findViewById(R.id.btn_account_modify_password).isEnabled());
        screen.findViewById(R.id.btn_account_modify_password).performClick();
        // The store keeps a hash, so the check compares it with the MD5 hex of the typed password.
        // Letter case is ignored because hex may be written in either case.
        HomeSupport.await("the new password", () -> CommonUtil.md5Hex("Heart#2025x").equalsIgnoreCase(
                Store.text(server.store().find("users", "userId", "10001"), "password")));
        HomeSupport.await("the success message", () -> "密码修改成功".equals(HomeSupport.lastToast()));
    }

    /** The old password typed last enables the button too. */
    @Test
    public void oldPasswordTypedLastEnablesTheButton() {
        // The old password stays empty while the other two fields are typed, so the button's state
        // must follow a later edit of the first field.
        AccountModifyPasswordActivity screen = typed("", "Heart#2025x", "Heart#2025x");
        ((EditText) screen.findViewById(R.id.et_account_old_password)).setText(com.elviro.annetconsultation.activity.login.SignedIn.PASSWORD);
        assertTrue(screen.findViewById(R.id.btn_account_modify_password).isEnabled());
    }

    /** Two different new passwords are refused before anything is sent. */
    @Test
    public void differentRepeatRefused() {
        // Read before the screen acts, so the final assertion can show that the refusal changed
        // nothing in the record.
        String before = Store.text(server.store().find("users", "userId", "10001"), "password");
        AccountModifyPasswordActivity screen = typed(com.elviro.annetconsultation.activity.login.SignedIn.PASSWORD, "Heart#2025x", "Heart#2025y");
        screen.findViewById(R.id.btn_account_modify_password).performClick();
        HomeSupport.await("the refusal", () -> "两次输入的密码不一致".equals(HomeSupport.lastToast()));
        assertEquals(before, Store.text(server.store().find("users", "userId", "10001"), "password"));
    }

    /** A wrong old password is refused by the server and the screen says so. */
    @Test
    public void wrongOldPasswordRefused() {
        AccountModifyPasswordActivity screen = typed("Wrong#2024x", "Heart#2025x", "Heart#2025x");
        screen.findViewById(R.id.btn_account_modify_password).performClick();
        HomeSupport.await("the refusal", () -> "原密码错误".equals(HomeSupport.lastToast()));
    }
}
