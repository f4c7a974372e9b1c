/*
 * Checks the patient consultation list in two modes. With a patient and a hospital in the intent,
 * the first tab lists consultations and the second tab lists referrals. With only a medical
 * record, it lists consultations whose patientSno is the record's medical id. Rows are put into
 * the rule's store before the screen is built, and each check waits for the asynchronously filled
 * adapter.
 */
package com.elviro.annetconsultation.activity.patientconsultationlist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.ConsultationFixtures;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PatientConsultationListActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The patient's consultations in the first tab, the referrals in the second. */
    @Test
    public void listsThePatientsConsultationsAndReferrals() {
        // The referral's applyUserId and the consultations' userId below use the same value,
        // 10001.
        SignedIn.asDoctor();
        JsonObject referral = new JsonObject();
        referral.addProperty("referralId", "R77");
        referral.addProperty("applyUserId", "10001");
        referral.addProperty("patientSno", "P0001");
        referral.addProperty("patientOrgCode", "H001");
        referral.addProperty("patientName", "王建国");
        referral.addProperty("state", "1");
        referral.addProperty("referralPurpose", "常规转诊"); // a sent referral has its purpose (the default when left blank)
        referral.addProperty("applyTime", "2024-03-06 10:00:00");
        // The referral matches the intent's patient sno P0001 and org code H001, which is how the
        // second tab's query can find it.
        server.store().insert("referrals", referral);
        PatientBean patient = new PatientBean();
        patient.setPatientSno("P0001");
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrgCode("H001");
        Intent intent = new Intent().putExtra("patient", patient).putExtra("hospital", hospital);
        PatientConsultationListActivity activity = Robolectric.buildActivity(PatientConsultationListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_patient_consultation);
        // The adapter is null until the first load, so it is checked before its count; the one
        // consultation expected here is not inserted by this test.
        TestServer.await("the consultations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // The second tab reuses the same RecyclerView, so its count is awaited again.
        activity.findViewById(R.id.tv_tab_trans_consultation).performClick();
        TestServer.await("the referrals", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** In record mode: the consultations sent from a pocket record (its medical id as patientSno). */
    @Test
    public void listsThePocketRecordsConsultations() {
        SignedIn.asDoctor();
        for (String id : new String[]{"C7701", "C7702"}) {
            JsonObject consultation = new JsonObject();
            consultation.addProperty("consultationId", id);
            consultation.addProperty("userId", "10001");
            consultation.addProperty("patientSno", "M2001");
            consultation.addProperty("patientSnoType", "10");
            consultation.addProperty("title", "孙强的会诊");
            consultation.addProperty("state", "50");
            // The id's fifth character, '1' or '2', becomes the day digit, so the two rows get
            // distinct apply times.
            consultation.addProperty("applyTime", "2024-03-0" + id.charAt(4) + " 10:00:00");
            server.store().insert("consultations", consultation);
        }
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M2001");
        // Only the record is passed, with no patient or hospital, which puts the screen in record
        // mode; its medical id equals the consultations' patientSno.
        Intent intent = new Intent().putExtra("medicalRecordBean", record);
        PatientConsultationListActivity activity = Robolectric.buildActivity(PatientConsultationListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_patient_consultation);
        TestServer.await("the record's consultations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
