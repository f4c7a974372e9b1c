/*
 * Covers the referral screen, opened on a referral already created on the server. The @Before step
 * creates it through ReferralApi, waits for the callback, and builds ApplyReferralActivity with
 * the returned id. Each test then fills in the ICD-10 code and the receiving member by injecting
 * the results those picker screens would return. It checks the stored row and the chat that opens,
 * the deletion on leaving, or the order of the checks.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.engine.ReferralApi;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyReferralActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Shared by every test: both are set in createReferral, and the id is used to find the
     * server's referral row.
     */
    private ApplyReferralActivity activity;
    private String referralId;

    /** A referral created from a medical record's consultation (patient sno type "10"), as the reservation screen does. */
    @Before
    public void createReferral() {
        SignedIn.asDoctor();
        Consultation consultation = new Consultation();
        consultation.setUserId("10001");
        consultation.setOrgCode("H001");
        consultation.setOrgName("示例第一医院");
        consultation.setPatientName("王建国");
        consultation.setPatientSno("M1");
        consultation.setPatientSnoType("10");
        AtomicReference<String> id = new AtomicReference<>();
        ReferralApi.getInstance().createReferral(consultation, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                id.set((String) object);
            }

            @Override
            public void failCallBack(String message) {
                // A failure stores the empty string rather than leaving null, so the wait below
                // ends instead of timing out.
                id.set("");
            }
        });
        // The callback may come on another thread, hence the AtomicReference and the polling
        // before the id is read.
        TestServer.await("the referral created", () -> id.get() != null);
        referralId = id.get();
        consultation.setTransConsultationId(referralId);
        // The id travels both inside the consultation and as its own extra. The screen is built
        // only after the server holds the referral.
        Intent intent = new Intent().putExtra("consultation", consultation).putExtra("transConsultationId", referralId);
        activity = Robolectric.buildActivity(ApplyReferralActivity.class, intent).setup().get();
    }

    private void chooseIcd10AndMember() {
        // Injects the ICD-10 pick as if SearchICD10Activity returned it with RESULT_OK and code
        // I20.000. The intent is built fresh, so it matches the recorded start only by its
        // component.
        shadowOf(activity).receiveResult(new Intent(activity, com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity.class),
                RESULT_OK_UNUSED, new Intent().putExtra("ICD10", "I20.000"));
        activity.findViewById(R.id.ll_choice_doctor).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The member picker's result uses code 201 and carries ConsultationFixtures.liHua(), whose
        // id 10002 and hospital H002 the sent row is expected to contain.
        shadowOf(activity).receiveResult(request.intent, 201, new Intent().putExtra("consultationMembers", ConsultationFixtures.liHua()));
    }

    /**
     * Declared after its first use, which Java allows for fields; -1 equals Activity.RESULT_OK.
     */
    private static final int RESULT_OK_UNUSED = -1;

    /** ICD-10 code and receiving doctor filled in, the referral is sent with them and its chat opens on its session. */
    @Test
    public void sendsTheReferral() {
        // The click records the ICD-10 search's start, which receiveResult needs in order to find
        // the request code for the intent built in chooseIcd10AndMember.
        activity.findViewById(R.id.ll_referral_icd10).performClick();
        chooseIcd10AndMember();
        activity.findViewById(R.id.ll_pay_button).performClick();
        TestServer.await("the referral chat", () -> SignedIn.opened(activity, "ChatActivity"));
        JsonObject row = ConsultationFixtures.row(server, "referrals", "referralId", referralId);
        // The intent the referral screen started is reused to build the chat, so its title can be
        // checked.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("王建国的转诊", chat.titleText.getText().toString());
        assertEquals("I20.000", ConsultationFixtures.text(row, "transCode"));
        assertEquals("H002", ConsultationFixtures.text(row, "referralOrgCode"));
        // Members are stored as JSON, so matching the quoted id shows 10002 is present as a string
        // value.
        assertTrue(row.get("members").toString().contains("\"10002\""));
    }

    /** With two photos picked: they go up to storage, and the referral is sent with both photos' keys. */
    @Test
    public void sendsTheReferralWithTwoPhotos() throws Exception {
        activity.findViewById(R.id.ll_referral_icd10).performClick();
        chooseIcd10AndMember();
        ConsultationFixtures.pickTwoPhotos(activity);
        // Waiting here puts the send after both uploads, and the two-attachment count below
        // depends on that.
        ConsultationFixtures.awaitUploads(activity);
        activity.findViewById(R.id.ll_pay_button).performClick();
        TestServer.await("the referral chat", () -> SignedIn.opened(activity, "ChatActivity"));
        JsonObject row = ConsultationFixtures.row(server, "referrals", "referralId", referralId);
        assertEquals("I20.000", ConsultationFixtures.text(row, "transCode"));
        assertEquals(2, row.getAsJsonArray("attachments").size());
        ConsultationFixtures.assertStored(server, row.getAsJsonArray("attachments"));
    }

    /** Leaving and confirming deletes the referral not yet sent. */
    @Test
    public void leavingDeletesTheReferral() {
        activity.findViewById(R.id.iv_basehead_back).performClick();
        // Leaving asks for confirmation, and DialogClicks.tap presses that dialog's 确定 button.
        DialogClicks.tap("确定");
        TestServer.await("the referral deleted", () -> ConsultationFixtures.row(server, "referrals", "referralId", referralId) == null);
        assertNull(ConsultationFixtures.row(server, "referrals", "referralId", referralId));
    }

    /** The referral needs a receiving doctor, then an ICD-10 code. */
    @Test
    public void refusesWithoutDoctorOrCode() {
        activity.findViewById(R.id.ll_pay_button).performClick();
        ShadowLooper.idleMainLooper();
        // The receiving side is checked before the diagnosis code, so with neither set the first
        // toast asks for the hospital.
        assertEquals("请选择转诊医院", TestServer.lastToast());
        activity.findViewById(R.id.ll_choice_doctor).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, 201, new Intent().putExtra("consultationMembers", ConsultationFixtures.liHua()));
        // With a member chosen but still no code, the second check is reached.
        activity.findViewById(R.id.ll_pay_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请填写诊断编码", TestServer.lastToast());
    }
}
