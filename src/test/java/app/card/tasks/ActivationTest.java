/*
 * Robolectric tests of certificate activation through the signing facade, each run against the
 * TestServer rule, whose store is read afterwards. Most tests start a request whose callback fills
 * an AtomicReference, wait for the SDK activity opened from the caller, drive its page or scan
 * step, then wait for the result. They then check the result code, the CertStore and the server's
 * tables. The flows cover a code that is typed or scanned, a PIN that the app gives or that is
 * entered on a page, and an identity check.
 */
package app.card.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import app.auth.store.CertStore;
import app.card.model.CodeInfo;
import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationTest {

    /**
     * A JUnit rule field, so the server is set up and torn down around each test method.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The activation code, then the PIN set on the SDK's page; the certificate is issued and kept. */
    @Test
    public void activationCodeThenPinPageIssuesTheCertificate() throws Exception {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        // The callback only stores the CodeInfo; the test waits for it later with Signing.await,
        // after driving the page steps.
        Signing.facade().reqCert(caller, Signing.CODE_1, result::set);
        SignetCossApiActivity sdk = Signing.opened(caller);
        // Waits for the PIN page to be shown before calling into it.
        Signing.awaitPage(sdk, "active_pin.html");
        Signing.page(sdk, "activeUser", Signing.PIN);
        CodeInfo info = Signing.await("the activation", result);
        // The result message is passed as the failure text, so a wrong code reports what the
        // server said.
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        assertTrue(info.getCode().startsWith("MS"));
        assertTrue(CertStore.getInstance(caller).hasCert(info.getCode()));
        // The server side must agree: the signingKeys record found by the returned code is marked
        // ACTIVE.
        assertEquals("ACTIVE", server.store().find("signingKeys", "msspId", info.getCode()).get("certStatus").getAsString());
    }

    /** Code and PIN given by the app, no page. */
    @Test
    public void activationWithCodeAndPin() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_2, Signing.PIN);
        assertTrue(CertStore.getInstance(caller).hasCert(msspId));
    }

    /** An unknown code ends with the server's refusal and no certificate. */
    @Test
    public void unknownCodeIsRefused() throws Exception {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        // Passes a code the server refuses; no page step is driven, and the test only waits for
        // the result.
        Signing.facade().reqCertWithPin(caller, "ZZ99ZZ99", Signing.PIN, result::set);
        Signing.opened(caller);
        CodeInfo info = Signing.await("the refusal", result);
        assertEquals("0x81200001", info.getResultCode());
        assertEquals("激活码无效", info.getResultMessage());
        // A refused code must leave no row in signingUsers.
        assertFalse(server.store().table("signingUsers").size() > 0);
    }
    /** Code and PIN with an identity check: the name and ID number on the SDK's page must be the code's person's. */
    @Test
    public void activationWithIdentityCheck() throws Exception {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        Signing.facade().reqCertWithPinCheckUserInfo(caller, Signing.CODE_3, Signing.PIN, result::set);
        SignetCossApiActivity sdk = Signing.opened(caller);
        Signing.awaitPage(sdk, "olduser.html");
        // The page receives a JSON object with name and cardNumber, built from the name and ID
        // values that go with CODE_3.
        Signing.page(sdk, "userActiveDevice", "{\"name\":\"" + Signing.NAME_3 + "\",\"cardNumber\":\"" + Signing.ID_3 + "\"}");
        CodeInfo info = Signing.await("the activation", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        assertTrue(CertStore.getInstance(caller).hasCert(info.getCode()));
    }

    /** Another person's identity is refused for the code. */
    @Test
    public void identityOfAnotherPersonIsRefused() throws Exception {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        Signing.facade().reqCertWithPinCheckUserInfo(caller, Signing.CODE_3, Signing.PIN, result::set);
        SignetCossApiActivity sdk = Signing.opened(caller);
        Signing.awaitPage(sdk, "olduser.html");
        // Sends the same code with a different name and ID number; the flow must end with the
        // refusal message and no user row.
        Signing.page(sdk, "userActiveDevice", "{\"name\":\"张明\",\"cardNumber\":\"440301197805120015\"}");
        CodeInfo info = Signing.await("the refusal", result);
        assertEquals("身份信息与激活码不符", info.getResultMessage());
        assertEquals(0, server.store().table("signingUsers").size());
    }

    /** The activation code scanned (typed into the scan stand-in), then the PIN page. */
    @Test
    public void scannedCodeThenPinPage() throws Exception {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        Signing.facade().qrReqCert(caller, result::set);
        SignetCossApiActivity sdk = Signing.opened(caller);
        // The scan comes after the SDK activity is open; the flow then reaches the same PIN page
        // as a typed code.
        Signing.scan(Signing.CODE_1);
        Signing.awaitPage(sdk, "active_pin.html");
        Signing.page(sdk, "activeUser", Signing.PIN);
        CodeInfo info = Signing.await("the activation", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        assertTrue(CertStore.getInstance(caller).hasCert(info.getCode()));
    }

    /** The activation code scanned with the PIN the app gives (no page). */
    @Test
    public void scannedCodeWithPin() throws Exception {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> result = new AtomicReference<>();
        Signing.facade().qrReqCertWithPin(caller, Signing.PIN, result::set);
        Signing.opened(caller);
        Signing.scan(Signing.CODE_2);
        CodeInfo info = Signing.await("the activation", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        assertTrue(CertStore.getInstance(caller).hasCert(info.getCode()));
    }

    /** Activation refuses a blank code, and a PIN outside 6-12 letters or digits, before starting anything. */
    @Test
    public void blankCodeAndBadPinAreRefusedAtOnce() {
        Activity caller = Signing.caller();
        AtomicReference<CodeInfo> blank = new AtomicReference<>();
        // No await here: each result is read straight after its call, so these refusals must reach
        // the callback before the call returns.
        Signing.facade().reqCertWithPin(caller, "", Signing.PIN, blank::set);
        assertEquals("0x12200001", blank.get().getResultCode());
        AtomicReference<CodeInfo> badPin = new AtomicReference<>();
        // "12#45" has five characters, one of them not a letter or digit, so it breaks the 6-12
        // rule.
        Signing.facade().reqCertWithPin(caller, Signing.CODE_1, "12#45", badPin::set);
        assertEquals("0x12100000", badPin.get().getResultCode());
        // Neither call started an activity, so both checks happen before the SDK page would open.
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
    }
}
