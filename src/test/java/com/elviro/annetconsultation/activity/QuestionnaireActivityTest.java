/*
 * Tests that QuestionnaireActivity sends a follow-up form into a consulting room. open() starts
 * the activity with a one-form list and a room number, then the static submitQuestionnaire sends a
 * form. The result is read from the toast text and from the server's roomTemplateMessages table:
 * one row for a known room, none for an unknown one. open() must run before the submit, because
 * the submit is static and works for the room of the activity opened just before.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Questionnaire;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * The template name is what the server stores as the message title, checked after sending.
     */
    private static Questionnaire form() {
        Questionnaire questionnaire = new Questionnaire();
        questionnaire.setTemplate_name("出院随访表");
        questionnaire.setTemplate_url("https://forms.example/followup/1");
        return questionnaire;
    }

    /**
     * The list goes in as an ArrayList, a Serializable extra, next to the room number; setup()
     * takes the activity through its lifecycle so it holds that room.
     */
    private static void open(String roomNo) {
        ArrayList<Questionnaire> forms = new ArrayList<>();
        forms.add(form());
        Robolectric.buildActivity(QuestionnaireActivity.class,
                new Intent().putExtra("Questionnaire", forms).putExtra("consultingRoomNo", roomNo)).setup();
    }

    /** The follow-up form is sent into the patient's consulting room. */
    @Test
    public void sendsTheFormIntoTheRoom() {
        SignedIn.asDoctor();
        JsonObject room = new JsonObject();
        JsonObject inner = new JsonObject();
        // The server looks rooms up by consultingRoomNo nested under consultingRoom, so the row is
        // built with that shape.
        inner.addProperty("consultingRoomNo", "R100");
        room.add("consultingRoom", inner);
        server.store().insert("consultingRooms", room);
        open("R100");
        QuestionnaireActivity.submitQuestionnaire(form());
        TestServer.await("the form sent", () -> "发送成功".equals(TestServer.lastToast()));
        // Reads the first message row's title, so this relies on the table being empty before this
        // test.
        assertEquals("出院随访表", server.store().table("roomTemplateMessages").get(0).get("title").getAsString());
    }

    /** A room that does not exist gets no form. */
    @Test
    public void refusesAnUnknownRoom() {
        SignedIn.asDoctor();
        open("NOPE");
        QuestionnaireActivity.submitQuestionnaire(form());
        TestServer.await("the refusal", () -> "诊室不存在".equals(TestServer.lastToast()));
        // The unknown room must leave the message table empty, not just show the toast.
        assertEquals(0, server.store().table("roomTemplateMessages").size());
    }
}
