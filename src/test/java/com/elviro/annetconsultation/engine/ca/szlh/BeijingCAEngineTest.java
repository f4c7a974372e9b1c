package com.elviro.annetconsultation.engine.ca.szlh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elviro.annetconsultation.bean.szlh.ca.AuthCodeData;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.auth.store.CertStore;
import app.card.model.CodeInfo;
import app.card.model.UserCardInfo;
import app.card.tasks.SignetCore;
import app.ui.intent.SessionStore;
import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;
import server.Store;
import server.Answer;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BeijingCAEngineTest {

    /** Seed (stubs/server/seed/signing.json): an inquiry of the person 张明, whose activation code is AB12CD34. */
    private static final String INQUIRY = "WZ20240001";
    private static final String ID_NUMBER = "440301197805120015";
    private static final String CODE = "AB12CD34";
    private static final String PIN = "abc123";

    @Rule
    public TestServer server = new TestServer();

    /** The hospital gives the CA code for the inquiry; activating with it opens the SDK's PIN page; the certificate is kept. */
    @Test
    public void authCodeForInquiryThenActivate() {
        Activity caller = caller();
        Answer code = new Answer();
        BeijingCAEngine.getAuthCode(INQUIRY, ID_NUMBER, code);
        TestServer.await("the CA code", () -> code.done);
        assertEquals(code.error, CODE, ((AuthCodeData) code.value).getCode());
        String msspId = activate(caller, ((AuthCodeData) code.value).getCode());
        assertTrue(CertStore.getInstance(caller).hasCert(msspId));
        assertEquals("激活成功", TestServer.lastToast());
    }

    /** An inquiry that is not the ID number's is refused: the server's answer goes to the caller, no code. */
    @Test
    public void authCodeForAnotherPersonsInquiryIsRefused() {
        caller();
        Answer code = new Answer();
        BeijingCAEngine.getAuthCode(INQUIRY, "440106198509030028", code);
        TestServer.await("the refusal", () -> code.done);
        assertNull(code.value);
        assertTrue(code.error, code.error.contains("问诊单与身份证号不符"));
    }

    /** An activation code the CA server does not know ends, before any PIN page, in the failure callback with its code and message. */
    @Test
    public void unknownActivationCodeFails() {
        Activity caller = caller();
        Answer result = new Answer();
        BeijingCAEngine.activateUser(caller, "ZZ99ZZ99", result);
        opened(caller);
        TestServer.await("the refusal", () -> result.done);
        assertNull(result.value);
        assertEquals("0x81200001 激活码无效", result.error);
        assertEquals(0, server.store().table("signingUsers").size());
    }

    /** A PIN challenge signed with the PIN the app gives; the server keeps the signature under the challenge. */
    @Test
    public void challengeSignedWithPin() {
        Activity caller = caller();
        String msspId = activate(caller, CODE);
        Answer result = new Answer();
        BeijingCAEngine.challengePasswordSignature(caller, msspId, PIN, result);
        opened(caller);
        TestServer.await("the challenge signature", () -> result.done);
        assertNull(result.error, result.error);
        JsonObject challenge = server.store().find("signJobs", "signature", ((UserCardInfo) result.value).getUserName());
        assertNotNull(challenge);
        assertTrue(Store.text(challenge, "signId").startsWith("CP_"));
    }

    /** A wrong PIN: the server refuses the challenge and the caller hears of it. */
    @Test
    public void challengeWithWrongPinFails() {
        Activity caller = caller();
        String msspId = activate(caller, CODE);
        Answer result = new Answer();
        BeijingCAEngine.challengePasswordSignature(caller, msspId, "abc999", result);
        opened(caller);
        TestServer.await("the refusal", () -> result.done);
        assertNull(result.value);
        assertTrue(result.error, result.error.endsWith("PIN码错误"));
    }

    /** Clearing the CA certificates of the user leaves none on the device. */
    @Test
    public void clearCARemovesTheCertificates() {
        Activity caller = caller();
        String msspId = activate(caller, CODE);
        BeijingCAEngine.clearCA(caller, msspId);
        assertFalse(CertStore.getInstance(caller).hasCert(msspId));
    }

    /** With a CA user on the device the challenge is signed at once. */
    @Test
    public void existingCAUserGoesOnToTheChallenge() {
        Activity caller = caller();
        String msspId = activate(caller, CODE);
        int jobs = server.store().table("signJobs").size();
        BeijingCAEngine.judgeCAExist(caller, msspId, PIN);
        SignetCossApiActivity sdk = opened(caller);
        TestServer.await("the challenge signature", () -> signedChallenge() != null);
        TestServer.await("the SDK's page to close", sdk::isFinishing);
        assertEquals(jobs + 1, server.store().table("signJobs").size());
    }

    /** Without a CA user the user is asked for an activation code and nothing is signed. */
    @Test
    public void noCAUserAsksForActivationCode() {
        Activity caller = caller();
        BeijingCAEngine.judgeCAExist(caller, "MS999", PIN);
        TestServer.await("the toast", () -> TestServer.lastToast() != null);
        assertEquals("请提供激活码，注册激活", TestServer.lastToast());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    // ---- as the program joins it: the calling screen, the SDK's activity its Intent starts, the user's PIN on its page

    private static Activity caller() {
        SignetCore.busy = false;
        SessionStore.sessionData.clear();
        SessionStore.tempStore.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Activates with the code, the PIN typed on the SDK's page; the new user's msspId. */
    private static String activate(Activity caller, String code) {
        Answer result = new Answer();
        BeijingCAEngine.activateUser(caller, code, result);
        SignetCossApiActivity sdk = opened(caller);
        awaitPage(sdk, "active_pin.html");
        sdk.cossrequest("", PIN, "activeUser");
        TestServer.await("the activation", () -> result.done);
        assertNull(result.error, result.error);
        return ((CodeInfo) result.value).getCode();
    }

    private static SignetCossApiActivity opened(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the SDK started no activity", intent);
        assertEquals(SignetCossApiActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignetCossApiActivity.class, intent).setup().get();
    }

    private static void awaitPage(SignetCossApiActivity activity, String name) {
        TestServer.await("the page " + name, () -> {
            WebView view = webView(activity.getWindow().getDecorView());
            return view != null && ("file:///android_asset/CossPages/" + name).equals(shadowOf(view).getLastLoadedUrl());
        });
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private JsonObject signedChallenge() {
        for (JsonObject job : server.store().table("signJobs")) {
            if (String.valueOf(Store.text(job, "signId")).startsWith("CP_") && Store.text(job, "signature") != null) return job;
        }
        return null;
    }
}
