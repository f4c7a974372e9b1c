/*
 * Calls ConsultationService methods directly as user 10001 against the TestServer store, then
 * reads the store to see what each call changed. Most calls report through the shared callback,
 * which records an "ok:" or "fail:" line in answers. awaitAnswer waits for one line and removes
 * it, so answers are consumed in arrival order. Signing and modifying use
 * ConsultationService.ResultCallback instead. Each test starts from a cleared hospital cache, an
 * IM logout and a fresh sign-in.
 */
package com.elviro.annetconsultation.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.activity.ConsultationFixtures;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.image.ConUserGrade;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.TestServer;

/** The consultation calls that no screen makes, as the signed-in doctor 张明 (10001). */
@RunWith(RobolectricTestRunner.class)
public class ConsultationServiceTest {

    @Rule
    public TestServer server = new TestServer();

    /** What a call handed its callback: "ok:" + the value, or "fail:" + the reason. */
    private final List<String> answers = new ArrayList<>();

    private final ResponseCallBack answer = new ResponseCallBack() {
        @Override
        public void successCallBack(Object object) {
            // The value is joined by string concatenation, so an empty string gives just "ok:" and
            // a null would give "ok:null".
            answers.add("ok:" + object);
        }

        @Override
        public void failCallBack(String errInfo) {
            answers.add("fail:" + errInfo);
        }
    };

    /** A fresh process: no stores, IM session or hospital left in memory by a previous test (the app's logout). */
    @Before
    public void signIn() {
        // The hospital cache is cleared and the IM session logged out before signing in.
        HospitalCache.clear();
        IMLoginManager.getInstance().logout2();
        // Runs any work the logout posted to the main looper before the new sign-in.
        ShadowLooper.idleMainLooper();
        SignedIn.asDoctor();
    }

    private String awaitAnswer() {
        TestServer.await("the answer", () -> !answers.isEmpty());
        // Removes the oldest answer, so after two calls each awaitAnswer reads the next one in
        // order.
        return answers.remove(0);
    }

    private JsonObject member(String consultationId, String userId) {
        // Finds the consultation by id in the store and scans its members array for this user id.
        for (JsonElement m : server.store().find("consultations", "consultationId", consultationId).getAsJsonArray("members")) {
            if (userId.equals(m.getAsJsonObject().get("userId").getAsString())) return m.getAsJsonObject();
        }
        // Returns null when the user is not a member, so a following get on the result would throw
        // NullPointerException.
        return null;
    }

    /**
     * A consultation with only id, applicant, title and a price of "0.01" set; other fields stay
     * unset.
     */
    private static Consultation consultation(String id, String applicant) {
        Consultation c = new Consultation();
        c.setConsultationId(id);
        c.setUserId(applicant);
        c.setTitle("王建国的会诊");
        c.setPrice("0.01");
        return c;
    }

    /** An invited doctor accepts; an invitation of a consultation that does not exist is refused. */
    @Test
    public void acceptAnInvitation() {
        ConsultationService.getInstance().replyAccept("C1002", "10001", "1", "", answer);
        assertEquals("ok:", awaitAnswer());
        // Accepting with "1" as the third argument leaves the stored member's isAccept as "1".
        assertEquals("1", member("C1002", "10001").get("isAccept").getAsString());

        ConsultationService.getInstance().replyAccept("C9999", "10001", "1", "", answer);
        // C9999 is not in the store, so the reply comes back as a failure.
        assertTrue(awaitAnswer().startsWith("fail:"));
    }

    /** The applicant signs the consultation. */
    @Test
    public void signAConsultation() {
        // A one-slot array lets the anonymous callback set the flag; onFailure leaves it false, so
        // the wait would not see it set.
        boolean[] signed = {false};
        ConsultationService.getInstance().signConsultation("10001", "2024-03-06 15:00:00", consultation("C1001", "10001"),
                new ConsultationService.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        signed[0] = true;
                    }

                    @Override
                    public void onFailure() {
                    }
                });
        TestServer.await("the signature", () -> signed[0]);
        assertEquals("1", member("C1001", "10001").get("isSigned").getAsString());
    }

    /** Two changes of a consultation sent before the first is answered: each caller hears its own answer. */
    @Test
    public void eachModificationAnswersItsCaller() {
        String[] heard = new String[2];
        // Both modifications are sent in the loop without waiting, so the second is sent before
        // the first is answered; n is a per-iteration copy, so each callback writes its own slot.
        for (int i = 0; i < 2; i++) {
            int n = i;
            Consultation c = consultation("C1001", "10001");
            c.setMembers(ConsultationFixtures.liHua());
            ConsultationService.getInstance().modifyConsultation(c, new ConsultationService.ResultCallback() {
                @Override
                public void onSuccess() {
                    heard[n] = "ok";
                }

                @Override
                public void onFailure() {
                    heard[n] = "fail";
                }
            });
        }
        TestServer.await("both answers", () -> heard[0] != null && heard[1] != null);
        assertEquals("ok", heard[0]);
        assertEquals("ok", heard[1]);
    }

    /** The applicant grades one member (type 1); a member grades the others (type 0), graded by the session's user. */
    @Test
    public void gradeTheMembers() {
        ArrayList<ConUserGrade> grades = new ArrayList<>();
        ConUserGrade g = new ConUserGrade();
        g.setUserId("10002");
        g.setScore("5");
        grades.add(g);
        // Type 1 is the applicant's grade; the same list is then sent again as type 0, a member's
        // grade.
        ConsultationService.getInstance().gradeConsultation(1, grades, answer);
        assertTrue(awaitAnswer().startsWith("ok:"));
        ConsultationService.getInstance().gradeConsultation(0, grades, answer);
        String members = awaitAnswer();
        assertTrue(members, members.startsWith("ok:"));
        // One stored grade for user 10002 from each call; the second has gradedBy 10001, the
        // signed-in user.
        List<JsonObject> stored = server.store().findAll("grades", "userId", "10002");
        assertEquals(2, stored.size());
        assertEquals("10001", stored.get(1).get("gradedBy").getAsString());
    }

    /** The consultations I created, and those I am invited to. */
    @Test
    public void listMyConsultations() {
        // The fifth argument chooses the list: 0 returns the created C1001 without C1002, and 1
        // returns the invited C1002 without C1001.
        ConsultationService.getInstance().fetchConsultations(0, "10001", 0, 10, 0, "", answer);
        String created = awaitAnswer();
        assertTrue(created, created.contains("C1001") && !created.contains("C1002"));
        ConsultationService.getInstance().fetchConsultations(0, "10001", 0, 10, 1, "", answer);
        String invited = awaitAnswer();
        assertTrue(invited, invited.contains("C1002") && !invited.contains("C1001"));
    }

    /** A consultation's payment QR text; the order stays unpaid. */
    @Test
    public void payQrCodeOfAConsultation() {
        ConsultationService.getInstance().createPayQrCode(consultation("C1001", "10001"), answer);
        String qr = awaitAnswer();
        // The answer is the QR text itself, which begins with a fixed payment URL prefix.
        assertTrue(qr, qr.startsWith("ok:weixin://wxpay/bizpayurl?pr="));
        // The store's payOrders row keyed by productId C1001 must be unpaid and belong to user
        // 10001.
        JsonObject order = server.store().find("payOrders", "productId", "C1001");
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals("10001", order.get("userId").getAsString());
    }
}
