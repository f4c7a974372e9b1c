/*
 * Robolectric tests of switching fingerprint signing on and off through the signing facade, and of
 * signing afterwards, each run with a TestServer rule. On the device side, the tests set the
 * enrolled state of the shadowed FingerprintManager. fingerprints also installs
 * FakeAndroidKeyStore, which holds the AES key the switch creates. switchFinger runs one switch
 * request to its result and types the PIN on the SDK's page only when asked.
 */
package app.card.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.concurrent.atomic.AtomicReference;

import app.auth.store.CertStore;
import app.card.model.OperationResult;
import app.card.model.UserCardInfo;
import app.pin.ui.AuthPopups;
import cn.org.bjca.signet.coss.component.core.enums.FingerprintSwitch;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintTest {

    @Rule
    public TestServer server = new TestServer();

    /** The fingerprint switched on with the PIN; a job is then signed with the finger instead. */
    @Test
    public void fingerprintOnThenJobSignedWithFinger() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        // Must run before the switch, because it installs the key store and marks a finger as
        // enrolled.
        FingerprintManager fingerprints = fingerprints(caller);
        assertEquals("0x00000000", switchFinger(caller, msspId, FingerprintSwitch.ENABLE_FINGER, true).getResultCode());
        // A non-empty _FINGER_IV value stored for this code shows the fingerprint data were kept.
        assertFalse(CertStore.getInstance(caller).getValue(msspId, "_FINGER_IV").isEmpty());

        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().sign(caller, msspId, "SD_1001", result::set);
        Signing.opened(caller);
        // Waits until the dialog has set AuthPopups.cancelSignal, so the shadow's success reaches
        // an authentication that has already started.
        TestServer.await("the fingerprint dialog", () -> AuthPopups.cancelSignal != null);
        shadow(fingerprints).authenticationSucceeds();
        UserCardInfo info = Signing.await("the signature", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        assertTrue(info.getUserName().length() > 0);
    }

    /** Switched off again, the fingerprint data are gone and signing asks for the PIN. */
    @Test
    public void fingerprintOffBringsThePinBack() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        fingerprints(caller);
        switchFinger(caller, msspId, FingerprintSwitch.ENABLE_FINGER, true);
        // Switching off passes false, so no PIN is typed; afterwards the stored IV must be empty.
        assertEquals("0x00000000", switchFinger(caller, msspId, FingerprintSwitch.DISABLE_FINGER, false).getResultCode());
        assertTrue(CertStore.getInstance(caller).getValue(msspId, "_FINGER_IV").isEmpty());

        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().sign(caller, msspId, "SD_1001", result::set);
        Signing.opened(caller);
        // Signing now completes only after the PIN is typed on the page.
        Signing.typePin(Signing.PIN);
        assertEquals("0x00000000", Signing.await("the signature", result).getResultCode());
    }

    /** A device without an enrolled finger is refused. */
    @Test
    public void deviceWithoutFingerIsRefused() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        // Enrolment is set to false, and the key store is not installed in this test.
        shadow(caller.getSystemService(FingerprintManager.class)).setHasEnrolledFingerprints(false);
        OperationResult result = switchFinger(caller, msspId, FingerprintSwitch.ENABLE_FINGER, false);
        assertEquals("0x14200007", result.getResultCode());
    }

    private static ShadowFingerprintManager shadow(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    /**
     * Installing first also empties the key map, so each test that calls this starts with no
     * fingerprint key.
     */
    private static FingerprintManager fingerprints(Activity caller) {
        FakeAndroidKeyStore.install();
        FingerprintManager manager = caller.getSystemService(FingerprintManager.class);
        shadow(manager).setHasEnrolledFingerprints(true);
        return manager;
    }

    /**
     * The pin flag decides whether the PIN is typed on the SDK's page once it opens; the result is
     * awaited either way.
     */
    private static OperationResult switchFinger(Activity caller, String msspId, FingerprintSwitch action, boolean pin) {
        AtomicReference<OperationResult> result = new AtomicReference<>();
        Signing.facade().switchFingerprint(caller, msspId, action, result::set);
        Signing.opened(caller);
        if (pin) {
            Signing.typePin(Signing.PIN);
        }
        return Signing.await("the fingerprint switch", result);
    }
}
