package com.elviro.annetconsultation.tencent;

import static org.junit.Assert.assertEquals;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.track.AppManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class IMChatTest {

    @Rule
    public TestServer server = new TestServer();

    /** A fresh process: the stores a previous test opened (on its own, now closed, files) are let go and the IM session ended (the app's logout); no hospital in memory. */
    @Before
    public void freshStores() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /** J58: after the password login the app fetches its IM signature and signs in to the IM service. */
    @Test
    public void loginSignsInToIm() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        assertEquals(true, IMConfig.connected);
    }

    /** J60: a colleague's text message reaches the signed-in doctor in the background and is stored. */
    @Test
    public void colleaguesMessageIsReceivedAndStored() throws Exception {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        String id = send("10002", "10001", "下午查房改到三点");
        TestServer.await("the stored message", () -> AppManager.getInstance().getMessageStore().exists(id));
    }

    /** The other doctor (10002) sends a C2C text through the IM service, as its own app would; the message id. */
    private String send(String from, String to, String text) throws Exception {
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Text");
        elem.addProperty("text", text);
        JsonArray elems = new JsonArray();
        elems.add(elem);
        JsonObject body = new JsonObject();
        body.addProperty("id", "m-" + System.nanoTime());
        body.addProperty("convType", "C2C");
        body.addProperty("peer", to);
        body.add("elems", elems);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + "/imsdk/message/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        c.setRequestProperty("userSig", server.store().tokens.issue(from, "userSig", null));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(0, answer.get("code").getAsInt());
        }
        return body.get("id").getAsString();
    }
}
