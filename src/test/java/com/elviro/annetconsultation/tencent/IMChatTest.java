package com.elviro.annetconsultation.tencent;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

    /** After the password login the app fetches its IM signature and signs in to the IM service. */
    @Test
    public void loginSignsInToIm() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        assertEquals(true, IMConfig.connected);
    }

    /** A colleague's text message reaches the signed-in doctor in the background and is stored. */
    @Test
    public void colleaguesMessageIsReceivedAndStored() throws Exception {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        String id = send("10002", "10001", "下午查房改到三点");
        TestServer.await("the stored message", () -> AppManager.getInstance().getMessageStore().exists(id));
    }

    /** A PC authorisation request pushed by the push account is kept and listed in the recent list. */
    @Test
    public void pcAuthorisationPushInTheRecentList() throws Exception {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        String xml = "<AnnetPush Type=\"1\"><RequestID>RQ1</RequestID><PushGUID>G-1</PushGUID>"
                + "<ApplicantInfo><Name>赵强</Name><TelNo>13800000031</TelNo></ApplicantInfo>"
                + "<Hospital>示例第一医院</Hospital><Reason>门诊电脑登录</Reason><EffectiveDays>30</EffectiveDays></AnnetPush>";
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Custom");
        elem.addProperty("data", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
        send("ANNETPUSH", "10001", elem);
        TestServer.await("the request kept", () -> AppManager.getInstance().getAuthorizePushManager().getPushList(2).size() == 1);
        assertEquals("示例第一医院", AppManager.getInstance().getAuthorizePushManager().getPushList(2).get(0).getHospital());
        TestServer.await("the recent-list entry", () -> AppManager.getInstance().getRecentStore().isExist("AnnetPCAuthorizeRespond"));
    }

    /** After the IM login the started sync service brings the doctor's friends and groups into the local stores. */
    @Test
    public void loginSyncsFriendsAndGroups() {
        server.imFriends("10001", "10002");
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        Intent[] intent = new Intent[1];
        TestServer.await("the sync service started", () -> intent[0] != null || (intent[0] = started(IMIntentService.class)) != null);
        IMIntentService service = Robolectric.buildIntentService(IMIntentService.class, intent[0]).create().get();
        service.onHandleIntent(intent[0]);
        TestServer.await("the friend stored", () -> UserInfoManager.getInstance().getFriendCache().contains("10002"));
        TestServer.await("the room's group stored", () -> AppManager.getInstance().getDataStore().getGroup("ZS1_R1001") != null);
    }

    private static Intent started(Class<?> service) {
        for (Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null; i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The other doctor (10002) sends a C2C text through the IM service, as its own app would; the message id. */
    private String send(String from, String to, String text) throws Exception {
        return server.imText(from, "C2C", to, text);
    }

    private String send(String from, String to, JsonObject elem) throws Exception {
        return server.imSend(from, "C2C", to, elem);
    }
}
