package com.elviro.annetconsultation.activity.consultationchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultingChatActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** A fresh process: the stores a previous test opened (on its own, now closed, files) are let go and the IM session ended (the app's logout); no hospital in memory. */
    @Before
    public void freshStores() {
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        ShadowLooper.idleMainLooper();
    }

    /** The doctor's room R1001 with patient P0001, opened by the Intent the room list sends. */
    private ConsultingChatActivity openRoom() {
        SignedIn.asDoctor();
        TestServer.await("the IM login", () -> "10001".equals(TIMManager.getInstance().getLoginUser()));
        JsonObject row = room();
        ConsultingRoomBean bean = new Gson().fromJson(row, ConsultingRoomBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingChatActivity.class)
                .putExtra("ConsultingRoomBeanKey", bean);
        return Robolectric.buildActivity(ConsultingChatActivity.class, intent).setup().get();
    }

    /** J62: the doctor types and sends a text in the room; it reaches the room's group; the patient's answer shows. */
    @Test
    public void doctorAndPatientChatInTheRoom() throws Exception {
        ConsultingChatActivity activity = openRoom();
        RecyclerView list = activity.findViewById(R.id.rv_chat_message);
        ((EditText) activity.findViewById(R.id.et_input)).setText("请把血压记录发给我");
        activity.findViewById(R.id.tv_send_message).performClick();
        TestServer.await("the message in the room's group", () -> sentText("10001", "请把血压记录发给我"));
        int shown = list.getAdapter().getItemCount();

        patientSends("昨天的血压150/95");
        TestServer.await("the patient's answer in the chat", () -> list.getAdapter().getItemCount() == shown + 1);
        // J63: the doctor's first answer marks the inquiry replied
        TestServer.await("the inquiry marked replied", () -> Boolean.TRUE.equals(
                room().getAsJsonObject("inquiryBO")
                        .getAsJsonObject("inquiryOther").get("doctorReplied").getAsBoolean()));
    }

    /** An empty input sends nothing. */
    @Test
    public void emptyInputSendsNothing() {
        ConsultingChatActivity activity = openRoom();
        int before = server.store().table("imMessages").size();
        activity.findViewById(R.id.tv_send_message).performClick();
        TestServer.await("the looper", () -> true);
        assertEquals(before, server.store().table("imMessages").size());
    }

    /** The stand-in server's row of room R1001 (group ZS1_R1001). */
    private JsonObject room() {
        for (JsonObject r : server.store().table("consultingRooms")) {
            if ("ZS1_R1001".equals(r.getAsJsonObject("consultingRoom").get("groupId").getAsString())) return r;
        }
        throw new AssertionError("no room R1001");
    }

    private boolean sentText(String from, String text) {
        for (JsonObject m : server.store().table("imMessages")) {
            if (from.equals(m.get("from").getAsString()) && "ZS1_R1001".equals(m.get("peer").getAsString())
                    && m.toString().contains(text)) return true;
        }
        return false;
    }

    /** The patient (P0001) writes into the room's group through the IM service, as the patient's app would. */
    private void patientSends(String text) throws Exception {
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Text");
        elem.addProperty("text", text);
        JsonArray elems = new JsonArray();
        elems.add(elem);
        JsonObject body = new JsonObject();
        body.addProperty("id", "p-" + System.nanoTime());
        body.addProperty("convType", "Group");
        body.addProperty("peer", "ZS1_R1001");
        body.add("elems", elems);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + "/imsdk/message/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("userSig", server.store().tokens.issue("P0001", "userSig", null));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }
}
