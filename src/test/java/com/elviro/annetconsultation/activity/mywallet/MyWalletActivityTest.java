/*
 * One test of the wallet screen against `TestServer`. It waits until the server's balance,
 * 1280.50, appears. A click on the bank-card row must then start `MyBankCardActivity`, compared by
 * its full class name.
 */
package com.elviro.annetconsultation.activity.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Opened by its Intent, the wallet shows the balance; the bank-card row opens the cards. */
    @Test
    public void showsTheBalanceAndOpensTheCards() {
        SignedIn.asDoctor();
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_balance_num);
        TestServer.await("the balance", () -> "1280.50".equals(balance.getText().toString()));

        activity.findViewById(R.id.rl_wallte_marstercard).performClick();
        // The started `Intent` is checked by its component's class name string, so the test needs
        // no import of the card screen.
        assertEquals("com.elviro.annetconsultation.activity.mybankcard.MyBankCardActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
