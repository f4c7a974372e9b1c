package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ReservationConsultationActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private ReservationConsultationActivity activity;

    /** The consultation a medical record opens (as MedicalRecordActivity does): created, not yet sent. */
    @Before
    public void openFromRecord() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        JsonObject row = new JsonObject();
        row.addProperty("consultationId", "C9");
        row.addProperty("userId", "10001");
        row.addProperty("orgCode", "H001");
        row.addProperty("patientSno", "P0001");
        row.addProperty("patientName", "王建国");
        row.addProperty("state", "0");
        JsonArray members = new JsonArray();
        JsonObject applicant = new JsonObject();
        applicant.addProperty("userId", "10001");
        applicant.addProperty("isApplicant", "1");
        members.add(applicant);
        row.add("members", members);
        server.store().insert("consultations", row);
        Consultation consultation = new Consultation();
        consultation.setConsultationId("C9");
        consultation.setPatientName("王建国");
        consultation.setPatientSno("P0001");
        consultation.setOrgCode("H001");
        consultation.setCONSULTATION_TYPE(3);
        consultation.setPatientGender("1");
        consultation.setPatientAge("67");
        Intent intent = new Intent().putExtra("consultation", consultation).putExtra("consultationId", "C9");
        activity = Robolectric.buildActivity(ReservationConsultationActivity.class, intent).setup().get();
    }

    private void chooseLiHua() {
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_choice_doctor));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("consultationMembers", ConsultationFixtures.liHua());
        shadowOf(activity).receiveResult(request.intent, 201, data);
    }

    /** J143: members chosen, the consultation is sent: its IM group made, the server's copy filled in, the chat opened. */
    @Test
    public void sendsTheConsultationToTheChosenMembers() {
        assertEquals("王建国  男  67", ((TextView) ((ViewGroup) activity.findViewById(R.id.view_patient_info)).getChildAt(0)).getText().toString());
        chooseLiHua();
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        TestServer.await("the consultation chat", () -> SignedIn.opened(activity, "ChatActivity"));
        JsonObject row = ConsultationFixtures.row(server, "consultations", "consultationId", "C9");
        assertEquals("$consultation$C9", ConsultationFixtures.text(row, "sessionId"));
        assertEquals("50", ConsultationFixtures.text(row, "state")); // sent without a centre's controls
        assertTrue(row.get("members").toString().contains("\"10002\""));
    }

    /** J143 with two photos picked: they go up to storage, and the consultation is sent with both photos' keys. */
    @Test
    public void sendsTheConsultationWithTwoPhotos() throws Exception {
        chooseLiHua();
        ConsultationFixtures.pickTwoPhotos(activity);
        ConsultationFixtures.awaitUploads(activity);
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        TestServer.await("the consultation chat", () -> SignedIn.opened(activity, "ChatActivity"));
        JsonArray photos = ConsultationFixtures.row(server, "consultations", "consultationId", "C9").getAsJsonArray("attachments");
        assertEquals(2, photos.size());
        assertTrue(ConsultationFixtures.text(photos.get(1).getAsJsonObject(), "attachmentUrl").contains("C9_"));
        ConsultationFixtures.assertStored(server, photos);
    }

    /** J143: backing out and confirming drops the consultation not yet sent. */
    @Test
    public void cancellingDropsTheConsultation() {
        ConsultationFixtures.tap(activity.findViewById(R.id.iv_basehead_back));
        DialogClicks.tap("确定");
        TestServer.await("the consultation dropped", () -> ConsultationFixtures.row(server, "consultations", "consultationId", "C9") == null);
        assertNull(ConsultationFixtures.row(server, "consultations", "consultationId", "C9"));
    }

    /** Without a member the consultation is not sent. */
    @Test
    public void refusesToSendWithoutMembers() {
        ConsultationFixtures.tap(activity.findViewById(R.id.ll_pay_button));
        ShadowLooper.idleMainLooper();
        assertEquals("请选择会诊医生", TestServer.lastToast());
        assertEquals("0", ConsultationFixtures.text(ConsultationFixtures.row(server, "consultations", "consultationId", "C9"), "state"));
    }
}
