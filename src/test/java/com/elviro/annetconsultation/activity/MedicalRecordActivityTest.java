/*
 * Tests the pocket medical-record screen against the test server. Each screen is built from a
 * MedicalRecordBean obtained through MedicalRecordEngine: draft() creates an empty record on the
 * server and opens it in RECORD_MODE 1, while consultRecord() fetches seeded record M2001, which
 * comes back in mode 2. Engine callbacks fill one-element arrays, and TestServer.await polls them.
 * Results are checked in the server's store rows, in started intents and in popup or adapter
 * contents.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.adapter.AttachmentGridAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MedicalRecordActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** An empty record created on the server and opened as a draft, as the patient list does. */
    private static MedicalRecordActivity draft() {
        // State "0" marks the record as a draft; filledRecordSavedEmptyRefused later expects the
        // saved row to have state "1".
        MedicalRecordBean record = new MedicalRecordBean();
        record.setUserId(UserSession.getUserId());
        record.setState("0");
        MedicalRecordBean[] created = new MedicalRecordBean[1];
        MedicalRecordEngine.getInstance().createMedicalRecord(record, new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {
                created[0] = (MedicalRecordBean) o;
            }

            @Override
            public void failCallBack(String s) {
            }
        });
        // On failCallBack created stays null, so this wait is not satisfied and the steps that
        // read the new id are never reached.
        TestServer.await("the new record", () -> created[0] != null);
        record.setMedicalId(created[0].getMedicalId());
        // RECORD_MODE is set after creation, on the local bean only, before it goes into the
        // intent.
        record.setRECORD_MODE(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalRecordActivity.class).putExtra("medicalRecordBean", record);
        return Robolectric.buildActivity(MedicalRecordActivity.class, intent).setup().get();
    }

    /** The pocket record's fields are saved to the record; an empty record is refused. */
    @Test
    public void filledRecordSavedEmptyRefused() {
        SignedIn.asDoctor();
        MedicalRecordActivity empty = draft();
        // The first draft is saved with every field empty, and the refusal toast text must equal
        // the can_not_create_record string.
        empty.findViewById(R.id.bt_create_record).performClick();
        TestServer.await("the refusal", () -> TestServer.lastToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.can_not_create_record), TestServer.lastToast());

        MedicalRecordActivity activity = draft();
        ((EditText) activity.findViewById(R.id.et_record_name)).setText("孙强");
        ((EditText) activity.findViewById(R.id.et_record_diagnosis)).setText("2型糖尿病");
        ((EditText) activity.findViewById(R.id.et_record_detailed_description)).setText("多饮多尿半年，空腹血糖 9.8 mmol/L。");
        activity.findViewById(R.id.bt_create_record).performClick();
        TestServer.await("the saved record", () -> SignedIn.opened(activity, "CreateRecordSucessDialog"));
        JsonObject saved = null;
        // The saved row is found by patient name; if none matches, saved stays null and the next
        // line fails.
        for (JsonObject r : server.store().table("medicalRecords")) if ("孙强".equals(Store.text(r, "patientName"))) saved = r;
        assertEquals("1", saved.get("state").getAsString());
        // The diagnosis is kept in the row's nested detail object, not at its top level.
        assertEquals("2型糖尿病", saved.getAsJsonObject("detail").get("diagnosis").getAsString());
    }

    /** The seeded record M2001 as the server gives it (a consultation's record: RECORD_MODE 2). */
    private static MedicalRecordActivity consultRecord() {
        MedicalRecordBean[] got = new MedicalRecordBean[1];
        MedicalRecordEngine.getInstance().getMedicalInfo("M2001", new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {
                got[0] = (MedicalRecordBean) o;
            }

            @Override
            public void failCallBack(String s) {
            }
        });
        TestServer.await("the record", () -> got[0] != null);
        // Guards the premise the menu tests rely on: the server returns M2001 in RECORD_MODE 2.
        assertEquals(2, got[0].getRECORD_MODE());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalRecordActivity.class).putExtra("medicalRecordBean", got[0]);
        return Robolectric.buildActivity(MedicalRecordActivity.class, intent).setup().get();
    }

    /** A record holding two photos of one kind opens with them grouped under that kind, drawn from their storage URLs (the sender's local files are not here). */
    @Test
    public void recordWithTwoPhotosOpened() {
        SignedIn.asDoctor();
        java.util.List<Attachment> photos = new java.util.ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Each attachment has a storage key under medical/M2001/ and a local DCIM path that
            // does not exist in the test.
            Attachment photo = new Attachment("2", "medical/M2001/" + name, "/storage/emulated/0/DCIM/" + name, "", "");
            photo.setMedicalId("M2001");
            photo.setAttachmentAttribute("1");
            photos.add(photo);
        }
        boolean[] added = {false};
        MedicalRecordEngine.getInstance().addMedicalAttachment(photos, new ResponseCallBack() {
            @Override
            public void successCallBack(Object o) {
                added[0] = true;
            }

            @Override
            public void failCallBack(String s) {
            }
        });
        // The attachments must be on the server before consultRecord fetches M2001, or the record
        // would open without them.
        TestServer.await("the photos added", () -> added[0]);
        ListView kinds = consultRecord().findViewById(R.id.lv_record_image_type_lst);
        assertTrue(kinds.isShown());
        // Two photos of one kind make one kind row holding both.
        assertEquals(1, kinds.getAdapter().getCount());
        assertEquals(2, ((RecordImageTypeBean) kinds.getAdapter().getItem(0)).getImageAttachments().size());
        RecyclerView grid = kinds.getAdapter().getView(0, null, kinds).findViewById(R.id.nest_grid_view_record_images);
        for (Attachment shown : ((AttachmentGridAdapter) grid.getAdapter()).getAttachments()) {
            // Every shown attachment must use its storage key and have a blank local path, so the
            // grid draws from storage and not from the missing files.
            assertTrue(shown.getAttachmentUrl(), shown.getAttachmentUrl().startsWith("medical/M2001/") && CommonUtil.isBlank(shown.getAttachmentLocal()));
        }
    }

    /**
     * Opens the header's right-hand menu and clicks the given item in the popup it shows last.
     */
    private static void menu(MedicalRecordActivity activity, int item) {
        activity.findViewById(R.id.iv_basehead_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
    }

    /** From the record's menu, a consultation request is made of it; sharing opens the group picker. */
    @Test
    public void recordTurnedIntoConsultationOrShared() {
        SignedIn.asDoctor();
        MedicalRecordActivity activity = consultRecord();
        menu(activity, R.id.tv_record_start_consultation);
        TestServer.await("the consultation request", () -> SignedIn.opened(activity, "ReservationConsultationActivity"));
        Intent request = shadowOf(activity).getNextStartedActivity();
        // A consultation made from a record carries CONSULTATION_TYPE 3.
        assertEquals(3, ((Consultation) request.getSerializableExtra("consultation")).getCONSULTATION_TYPE());

        // A second screen is built so the share check does not pick up intents left by the first.
        MedicalRecordActivity again = consultRecord();
        menu(again, R.id.tv_record_discuss);
        Intent share = shadowOf(again).getNextStartedActivity();
        assertTrue(share.getComponent().getClassName().endsWith("SelectGroupMemberActivity"));
        // Sharing opens the group-member picker with mode 5.
        assertEquals(5, share.getIntExtra("mode", 0));
    }
}
