/*
 * Drives a signing into the branch where the user abandons the local certificate at the PIN
 * keyboard and activates again, then checks who signed the job. The test waits for the keyboard
 * popup and clicks one of its views. It then clicks a view in the newest popup window, plays the
 * identity and new-PIN page calls, and types the new PIN. The new msspId is read from ConfigStore
 * and must differ from the first. It must also match the job's openedBy field in the server store.
 */
package app.card.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import app.card.model.UserCardInfo;
import app.pin.ui.AuthPopups;
import app.pin.ui.ConfigStore;
import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;
import server.Store;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReapplyTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * At the PIN keyboard of a signing, "delete the local certificate and apply again": the identity page, a new
     * PIN page and a new certificate; the job is then signed with the new PIN.
     */
    @Test
    public void deleteFromKeyboardAndApplyAgain() throws Exception {
        Activity caller = Signing.caller();
        String first = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().sign(caller, first, "SD_1001", result::set);
        SignetCossApiActivity sdk = Signing.opened(caller);
        TestServer.await("the PIN keyboard", () -> AuthPopups.keyboardPopup != null && AuthPopups.keyboardPopup.isShowing());
        // The ids are used as they stand; this click opens a further popup, which is why the next
        // line can take the latest popup window.
        AuthPopups.keyboardPopup.getContentView().findViewById(805306374).performClick();
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(1342177283);
        confirm.performClick();

        Signing.awaitPage(sdk, "olduser.html");
        // Stands in for what olduser.html sends: the name and ID number of the CODE_1 seed person,
        // so the identity matches the activated user.
        Signing.page(sdk, "userActiveDevice", "{\"name\":\"张明\",\"cardNumber\":\"440301197805120015\"}");
        Signing.awaitPage(sdk, "active_pin.html");
        Signing.page(sdk, "activeUser", "new456");
        // typePin waits for the keyboard again, now shown for the new PIN.
        Signing.typePin("new456");

        UserCardInfo info = Signing.await("the signature", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        String second = ConfigStore.readConfig(caller, "CURRENT_MSSP_ID");
        // A re-activation yields a new msspId, so equality would mean the old user signed.
        assertNotEquals(first, second);
        assertEquals(second, Store.text(server.store().find("signJobs", "signId", "SD_1001"), "openedBy"));
    }
}
