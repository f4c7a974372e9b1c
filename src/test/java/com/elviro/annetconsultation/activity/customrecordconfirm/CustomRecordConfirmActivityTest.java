/*
 * Exercises the screen that sends a custom medical record into an IM discussion. Opened with an
 * existing session id, sending must finish it with result code 1005, return the same session id
 * with a card bean, and store a discussion sent by user 10001. Opened with only a picked
 * colleague, sending must first create a group with the record-discussion prefix that includes
 * that colleague, then store exactly one discussion in it. Both tests wait for the record's
 * patient name to load before pressing send. An IM logout before each test keeps one test's
 * session from reaching the next.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.hospital.szykyy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import server.TestServer;

/** A custom record sent to the discussion group it is opened for, or to a new one of the colleagues picked. */
@RunWith(RobolectricTestRunner.class)
public class CustomRecordConfirmActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** A previous test's IM session (same user, stale signature) ended, as the app's logout does. */
    @org.junit.Before
    public void noImSession() {
        // logout2 is the app's logout path; idling the main looper then runs whatever the logout
        // queued, before the test signs in again.
        com.elviro.annetconsultation.tencent.IMLoginManager.getInstance().logout2();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendingCreatesTheDiscussionAndReturnsTheCard() {
        SignedIn.asDoctor();
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M2001");
        // Only the medical id is set on the bean, so the rest of the record, such as the patient,
        // comes from the server after the screen opens.
        Intent intent = new Intent().putExtra("sessionId", "$RecordDiscussion$1709600000").putExtra("medicalRecordBean", record);
        CustomRecordConfirmActivity activity = Robolectric.buildActivity(CustomRecordConfirmActivity.class, intent).setup().get();
        // The patient name appearing shows the record request has answered; send is pressed only
        // after that.
        TestServer.await("the record's patient", () -> "赵丽".contentEquals(((TextView) activity.findViewById(R.id.tv_record_name)).getText()));

        activity.findViewById(R.id.tv_record_send).performClick();
        TestServer.await("sent", activity::isFinishing);
        // The screen finishes with result code 1005 and an intent carrying both the session id it
        // was given and the serialized card.
        assertEquals(1005, shadowOf(activity).getResultCode());
        assertEquals("$RecordDiscussion$1709600000", shadowOf(activity).getResultIntent().getStringExtra("sessionId"));
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra("customCardBean"));
        // Other discussions may share this session id, so the check asks only for one sent by user
        // 10001, not for an exact count.
        assertTrue(server.store().findAll("discussions", "sessionId", "$RecordDiscussion$1709600000").stream()
                .anyMatch(d -> "10001".equals(Store.text(d, "sendUserId"))));
    }

    /** Without a group yet: one of me and the colleague picked is made first, then the record's discussion in it. */
    @Test
    public void withoutAGroupOneIsMadeWithThePickedColleague() {
        SignedIn.asDoctor();
        // Unlike the first test, this one waits until the IM SDK reports user 10001 as logged in
        // before the screen opens, since a new group is to be created.
        TestServer.await("the IM login", () -> "10001".equals(com.tencent.imsdk.TIMManager.getInstance().getLoginUser()));
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M2001");
        com.elviro.annetconsultation.bean.UserBaseInfoBean colleague = new com.elviro.annetconsultation.bean.UserBaseInfoBean();
        colleague.setUserId("10002");
        colleague.setName("李华");
        // Picked colleagues travel as a map from user id to profile bean under selectMap; no
        // sessionId extra is given, which is the case that leads to a new group.
        java.util.HashMap<String, Object> picked = new java.util.HashMap<>();
        picked.put("10002", colleague);
        Intent intent = new Intent().putExtra("medicalRecordBean", record).putExtra("selectMap", picked);
        CustomRecordConfirmActivity activity = Robolectric.buildActivity(CustomRecordConfirmActivity.class, intent).setup().get();
        TestServer.await("the record's patient", () -> "赵丽".contentEquals(((TextView) activity.findViewById(R.id.tv_record_name)).getText()));

        activity.findViewById(R.id.tv_record_send).performClick();
        TestServer.await("sent", activity::isFinishing);
        // The new group's id cannot be known beforehand, so it is read back from the result
        // intent; only its prefix is fixed.
        String sessionId = shadowOf(activity).getResultIntent().getStringExtra("sessionId");
        assertTrue(sessionId, sessionId.startsWith("$RecordDiscussion$"));
        com.google.gson.JsonObject group = server.store().find("imGroups", "id", sessionId);
        // Members are checked as JSON text for the colleague's id, and a failure prints the whole
        // group.
        assertTrue(String.valueOf(group), group.get("members").toString().contains("10002"));
        // Exactly one discussion in the new group means the record was sent once, into that group.
        assertEquals(1, server.store().findAll("discussions", "sessionId", sessionId).size());
    }
}
