/*
 * One test of the bank-card screen against `TestServer`. It signs in as a doctor and waits for the
 * two stored cards. It then deletes the first card with a long press and the dialog's OK, and
 * checks both the on-screen list and the server's store.
 */
package com.elviro.annetconsultation.activity.mybankcard;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.activity.DialogClicks;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyBankCardActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The cards are listed; a long press and OK deletes one, on the server too. */
    @Test
    public void listsTheCardsAndDeletesOne() {
        SignedIn.asDoctor();
        MyBankCardActivity activity = Robolectric.buildActivity(MyBankCardActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.lv_bank_card);
        TestServer.await("the cards", () -> list.getAdapter().getCount() == 2);

        // The long-click listener is called directly with a null view, position 0 and id 0. The
        // handler must therefore work from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        DialogClicks.tap(activity.getString(R.string.annet_ok));
        TestServer.await("the card removed", () -> list.getAdapter().getCount() == 1);
        // The server-side check counts what is left in the `bankCards` table under `userId` 10001.
        // It should be one of the two cards.
        assertEquals(1, server.store().findAll("bankCards", "userId", "10001").size());
    }
}
