/*
 * Signs server jobs through each entry point of the facade: a job id with the PIN typed on the
 * keyboard, a wrong PIN, a given PIN without a screen, a PIN challenge, and a QR code followed by
 * the PIN. Each test activates a seed user, then calls the facade with a callback that fills an
 * AtomicReference. Where the call starts an activity, the test builds it, drives it and awaits the
 * reference. assertVerifies checks that the store marks the job SIGNED. It then verifies the
 * returned Base64 signature with SM3withSM2 under the returned certificate's public key, using a
 * BouncyCastle provider.
 */
package app.card.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import app.card.model.UrlInfo;
import app.card.model.UserCardInfo;
import server.Store;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigningTest {

    @Rule
    public TestServer server = new TestServer();

    /** A server job by its id, the PIN typed on the SDK's keyboard: the SM2 signature the certificate verifies. */
    @Test
    public void signJobWithPinOnKeyboard() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().sign(caller, msspId, "SD_1001", result::set);
        Signing.opened(caller);
        // typePin waits for the keyboard itself, so no separate wait on the page is needed.
        Signing.typePin(Signing.PIN);
        UserCardInfo info = Signing.await("the signature", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        // In these results the userName field carries the Base64 signature and cardNumber the
        // Base64 certificate.
        assertVerifies("SD_1001", info.getUserName(), info.getCardNumber());
    }

    /** A wrong PIN is refused by the server and no signature is made. */
    @Test
    public void wrongPinIsRefused() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().sign(caller, msspId, "SD_1001", result::set);
        Signing.opened(caller);
        // Differs from Signing.PIN, so the server refuses it and the store never receives a
        // signature field for the job.
        Signing.typePin("abc999");
        UserCardInfo info = Signing.await("the refusal", result);
        assertEquals("PIN码错误", info.getResultMessage());
        assertEquals(null, Store.text(server.store().find("signJobs", "signId", "SD_1001"), "signature"));
    }

    /** A job with the PIN given, on a worker thread without the SDK's screen; the PIN comes back with it. */
    @Test
    public void signJobWithGivenPinWithoutScreen() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        AtomicReference<UrlInfo> result = new AtomicReference<>();
        // No opened call follows: this path starts no SDK activity and answers on its own.
        Signing.facade().signWithPin(caller, msspId, "SD_1002", Signing.PIN, result::set);
        UrlInfo info = Signing.await("the signature", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        // The url field of the result carries the PIN that was used back to the caller.
        assertEquals(Signing.PIN, info.getUrl());
        assertVerifies("SD_1002", info.getUserName(), info.getCardNumber());
    }

    /** A PIN challenge signed with the PIN the app gives, no keyboard. */
    @Test
    public void challengeSignatureWithPin() throws Exception {
        Activity caller = Signing.caller();
        // CODE_2 activates a different seed person from the job-signing tests.
        String msspId = Signing.activated(caller, Signing.CODE_2, Signing.PIN);
        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().signChallengePin(caller, msspId, Signing.PIN, result::set);
        Signing.opened(caller);
        UserCardInfo info = Signing.await("the challenge signature", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        // The signature, returned in userName, is the key used to find the server's challenge job,
        // whose signId must begin with CP_.
        JsonObject challenge = server.store().find("signJobs", "signature", info.getUserName());
        assertNotNull(challenge);
        assertTrue(Store.text(challenge, "signId").startsWith("CP_"));
    }

    /** The QR code of a job (typed into the scan stand-in), then the PIN on the keyboard. */
    @Test
    public void scanJobCodeThenPin() throws Exception {
        Activity caller = Signing.caller();
        String msspId = Signing.activated(caller, Signing.CODE_1, Signing.PIN);
        AtomicReference<UserCardInfo> result = new AtomicReference<>();
        Signing.facade().qrSign(caller, msspId, result::set);
        Signing.opened(caller);
        // scan waits for an alert dialog holding an EditText, types the job id there and presses
        // its positive button, so the keyboard appears only afterwards.
        Signing.scan("SD_1002");
        Signing.typePin(Signing.PIN);
        UserCardInfo info = Signing.await("the signature", result);
        assertEquals(info.getResultMessage(), "0x00000000", info.getResultCode());
        assertVerifies("SD_1002", info.getUserName(), info.getCardNumber());
    }

    /** The signature (Base64 DER) is the SM2 signature of the job's data under the certificate (Base64 DER). */
    private void assertVerifies(String signId, String signature, String cert) throws Exception {
        JsonObject job = server.store().find("signJobs", "signId", signId);
        assertEquals("SIGNED", Store.text(job, "state"));
        BouncyCastleProvider bc = new BouncyCastleProvider();
        // Passing the provider object directly lets both the certificate factory and the
        // SM3withSM2 verifier come from BouncyCastle without registering it globally.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", bc)
                .generateCertificate(new ByteArrayInputStream(Base64.decode(cert)));
        Signature verifier = Signature.getInstance("SM3withSM2", bc);
        verifier.initVerify(certificate.getPublicKey());
        // The job's data is stored as Base64, and the verifier needs the raw bytes that were
        // signed.
        verifier.update(Base64.decode(Store.text(job, "data")));
        assertTrue(verifier.verify(Base64.decode(signature)));
    }
}
