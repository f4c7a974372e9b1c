/*
 * Tests the add-bank-card form. A valid owner, bank and 16-digit number must finish the screen and
 * store the card. An 8-digit number or an empty owner must raise a toast, keep the screen open and
 * leave the user's stored cards as they were.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AddBankCardActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds a fresh screen on every call, so each form starts empty, and returns that screen so
     * the caller can check whether it finished.
     */
    private AddBankCardActivity fill(String owner, String bank, String number) {
        AddBankCardActivity activity = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_marster_card_user_name)).setText(owner);
        ((EditText) activity.findViewById(R.id.et_marster_card_org_name)).setText(bank);
        ((EditText) activity.findViewById(R.id.et_marster_card_id)).setText(number);
        activity.findViewById(R.id.btn_add_card).performClick();
        return activity;
    }

    /** A filled-in card is added to the doctor's cards and the screen closes. */
    @Test
    public void addsACard() {
        SignedIn.asDoctor();
        AddBankCardActivity activity = fill("张明", "招商银行", "6225880012345678");
        // The screen is expected to finish only once the card has been added, so finishing serves
        // as the signal to read the store.
        TestServer.await("the card added", activity::isFinishing);
        assertNotNull(server.store().find("bankCards", "cardNumber", "6225880012345678"));
    }

    /** A card number that is not 16 to 19 digits is refused before anything is sent; an empty owner too. */
    @Test
    public void refusesAShortNumberAndAnEmptyOwner() {
        SignedIn.asDoctor();
        AddBankCardActivity activity = fill("张明", "招商银行", "62258800");
        // Runs pending main-looper work so the toast has been shown before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("银行卡号位数错误，请输入正确的银行卡号", TestServer.lastToast());
        // The number is a valid 16 digits this time, so only the empty owner can cause the
        // refusal.
        activity = fill("", "招商银行", "6225880012345678");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("持卡人姓名不能为空", TestServer.lastToast());
        assertFalse(activity.isFinishing());
        // Two is the count the store is expected to hold for user 10001 before either attempt, so
        // neither refused form added a card.
        assertEquals(2, server.store().findAll("bankCards", "userId", "10001").size());
    }
}
