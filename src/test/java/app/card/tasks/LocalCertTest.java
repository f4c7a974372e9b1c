/*
 * Exercises the SDK's local-certificate queries and deletion. Each test starts from
 * Signing.caller, then activates a seed code with the test PIN, and uses the returned msspId for
 * every later call. userState wraps the one query that answers through a callback. It passes a
 * setter into the call, builds the SDK activity that the call started, and waits until the
 * callback has filled the reference. The deletion tests read certificates and the device's user
 * list back afterwards to see what a deletion changed or left alone.
 */
package app.card.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import app.card.model.KeyedParams;
import app.card.model.OperationResult;
import app.card.model.StringParams;
import app.card.model.TokenInfo;
import cn.org.bjca.signet.coss.component.core.enums.CertType;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCertTest {

    /**
     * JUnit applies a rule only through a public field, so the TestServer wraps each test here.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The user's state: the server's answer for an activated user, "no local certificate" for an unknown one. */
    @Test
    public void userStateOfActivatedAndUnknownUser() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        assertEquals("200", userState(caller, msspId).getToken());
        // An id that was never activated still yields a successful query, since userState asserts
        // the success code; the difference shows only in the token.
        assertEquals("0x14300001", userState(caller, "MS999").getToken());
    }

    /** The local certificates of a user, by type, and the users registered on this device. */
    @Test
    public void localCertificatesAndUsers() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        KeyedParams certs = Signing.facade().getCerts(caller, msspId, CertType.ALL_CERT);
        assertEquals("0x00000000", certs.getResultCode());
        // ALL_CERT returns one entry per certificate type, four here, even when an entry is empty:
        // the SM2 signing entry is filled and the RSA one is empty.
        assertEquals(4, certs.getKeyedValues().size());
        assertFalse(certs.getKeyedValues().get(CertType.SM2_SIGN_CERT).isEmpty());
        assertTrue(certs.getKeyedValues().get(CertType.RSA_SIGN_CERT).isEmpty());
        StringParams users = Signing.facade().getUserList(caller);
        // The device's user list maps each msspId to the name of the person the activation code
        // belonged to.
        assertEquals("张明", users.getAttributes().get(msspId));
    }

    /** Deleting the local certificates (ALL_CERT) leaves the user without certificate here. */
    @Test
    public void deleteLocalCertificates() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        // Clearing with ALL_CERT drops both the user's certificates and the user's entry in the
        // device list, as the two checks below show.
        OperationResult deleted = Signing.facade().clearCert(caller, msspId, CertType.ALL_CERT);
        assertEquals("0x00000000", deleted.getResultCode());
        assertTrue(Signing.facade().getCerts(caller, msspId, CertType.SM2_SIGN_CERT).getKeyedValues().get(CertType.SM2_SIGN_CERT).isEmpty());
        assertFalse(Signing.facade().getUserList(caller).getAttributes().containsKey(msspId));
    }

    /** Deleting takes ALL_CERT or ALL_OFFLINE_CERT only, and a user id. */
    @Test
    public void deleteRefusesOneTypeAndBlankUser() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        // A single type is refused with one code and a blank user id with another; the last check
        // shows that neither refusal removed the SM2 certificate.
        assertEquals("0x12100000", Signing.facade().clearCert(caller, msspId, CertType.SM2_SIGN_CERT).getResultCode());
        assertEquals("0x12200001", Signing.facade().clearCert(caller, "", CertType.ALL_CERT).getResultCode());
        assertFalse(Signing.facade().getCerts(caller, msspId, CertType.SM2_SIGN_CERT).getKeyedValues().get(CertType.SM2_SIGN_CERT).isEmpty());
    }

    /**
     * The callback fills the reference; opened must come after the call because it reads the
     * activity intent that call just started.
     */
    private static TokenInfo userState(Activity caller, String msspId) {
        AtomicReference<TokenInfo> result = new AtomicReference<>();
        Signing.facade().getUserState(caller, msspId, result::set);
        Signing.opened(caller);
        TokenInfo info = Signing.await("the user state", result);
        // Failing here on a non-success code keeps callers to checking only the token.
        assertEquals("0x00000000", info.getResultCode());
        return info;
    }
}
