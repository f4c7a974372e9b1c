/*
 * Checks the token renewal in VolleyRequestManager against the TestServer rule. A doctor is signed
 * in and that session's master authorization is expired on the server. A POST with a body is then
 * sent, and the test waits for its response. The test passes only if the answer's code is OK,
 * JsonObjectRequest holds a different token, and LoginPrefs has saved that same new token.
 */
package com.elviro.annetconsultation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.login.LoginPrefs;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.ServerUrls;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class VolleyRequestManagerTest {

    @Rule
    public TestServer server = new TestServer();

    /** A call to the app server refused for a stale token renews the token and is sent again. */
    @Test
    public void staleTokenIsRenewedAndTheCallSentAgain() {
        SignedIn.asDoctor();
        String stale = JsonObjectRequest.getMasterAuthorization();
        server.store().tokens.expire(stale);

        // The one-element array lets the response lambda pass the answer back to the test thread,
        // which polls it. Null means no answer has come yet.
        JSONObject[] answer = new JSONObject[1];
        Map<String, Object> body = new HashMap<>();
        body.put("userId", UserSession.getUserId());
        VolleyRequestManager.getInstance().postJsonWithBody(ServerUrls.getAppUrl() + "/users/checkBalances",
                response -> answer[0] = response, error -> { }, body);
        TestServer.await("the answer", () -> answer[0] != null);

        assertEquals("OK", answer[0].optString("code"));
        // The token still held by the original sign-in must have been replaced, not reused for the
        // retried call.
        assertNotEquals(stale, JsonObjectRequest.getMasterAuthorization());
        assertEquals(JsonObjectRequest.getMasterAuthorization(), new LoginPrefs().getMasterAuthorization());
    }
}
