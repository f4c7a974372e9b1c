/*
 * Tests the remote-rounds editor. Saving starts a signature screen for result with request code
 * 103. The tests hand back a signature Attachment directly, then wait either on the test server's
 * remoteRounds table or, when no patient is cached, on the refusal toast. An empty round must be
 * refused before any screen is started. A photo picked through request code 100 must show up as a
 * group in the image list, with an image view in each cell.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.ConsultationFixtures;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AddRemoteRoundsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** The note is written, signed on the signature pad, and saved as the patient's round with the signature. */
    @Test
    public void writesASignedRound() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        AddRemoteRoundsActivity activity = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_remote_rounds)).setText("查房：胸闷缓解，继续观察。");
        // The header's right-hand text acts as save. With text entered, it asks for a signature
        // before anything is sent.
        activity.findViewById(R.id.tv_basehead_right_text).performClick();
        ShadowActivity.IntentForResult signature = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, signature.requestCode);
        // The signature screen's result is handed back directly under the "attachment" extra, so
        // that screen is never built.
        Attachment signed = new Attachment("2", "annetConsultation/remoteRoundAttachment/20240305/10001_1.png", "/tmp/s.png", "", "");
        signed.setAttachmentAttribute("3");
        shadowOf(activity).receiveResult(signature.intent, Activity.RESULT_OK, new Intent().putExtra("attachment", signed));
        // Two rounds are awaited for P0001, so one is expected in the store before this save.
        TestServer.await("the round saved", () -> server.store().findAll("remoteRounds", "patientSno", "P0001").size() == 2);
        JsonObject saved = null;
        // Both rounds belong to the same patient, so the new one is picked out by its content.
        for (JsonObject r : server.store().findAll("remoteRounds", "patientSno", "P0001")) {
            if ("查房：胸闷缓解，继续观察。".equals(ConsultationFixtures.text(r, "content"))) saved = r;
        }
        // The saved attachments, read as JSON text, must keep the attribute that was set on the
        // signature.
        assertTrue(saved.get("remoteRoundAttachments").toString().contains("\"attachmentAttribute\":\"3\""));
    }

    /** A signed round the server refuses (no patient in focus) shows why and takes the progress dialog down. */
    @Test
    public void showsARefusedRound() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        // Clearing the cached patient after focusing is what leads to the server's refusal.
        HospitalCache.setPatient(null);
        AddRemoteRoundsActivity activity = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_remote_rounds)).setText("查房：一般情况可。");
        activity.findViewById(R.id.tv_basehead_right_text).performClick();
        ShadowActivity.IntentForResult signature = shadowOf(activity).getNextStartedActivityForResult();
        Attachment signed = new Attachment("2", "annetConsultation/remoteRoundAttachment/20240305/10001_2.png", "/tmp/s.png", "", "");
        shadowOf(activity).receiveResult(signature.intent, Activity.RESULT_OK, new Intent().putExtra("attachment", signed));
        TestServer.await("the refusal shown", () -> "病人信息为空".equals(TestServer.lastToast()));
        // The latest dialog must no longer be showing once the refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A round with neither text nor attachments does not open the signature pad. */
    @Test
    public void refusesAnEmptyRound() {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        AddRemoteRoundsActivity activity = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the login's main screen, left in the started list
        activity.findViewById(R.id.tv_basehead_right_text).performClick();
        // Runs pending main-looper work so the toast is read only after it has been shown.
        ShadowLooper.idleMainLooper();
        assertEquals("请添加远程查房信息", TestServer.lastToast());
        // Null means nothing was started for a result, so the signature screen was never opened.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Photos picked for the round show as a group of images, each cell with its picture. */
    @Test
    public void showsThePickedPhotos() throws Exception {
        SignedIn.asDoctor();
        ConsultationFixtures.focusPatient();
        // Storage permissions are granted before the screen is built, so the test does not depend
        // on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddRemoteRoundsActivity activity = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        // Clears the activities left started during setup, so the next started-for-result Intent
        // is the picker's.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.ll_add_record_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        // A real temporary file gives the returned Uri an existing file to point at.
        File photo = File.createTempFile("round", ".png");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ListView groups = activity.findViewById(R.id.lv_record_image_type_lst);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // The group row is built straight from the adapter, without layout, so its grid can be
        // inspected.
        View group = groups.getAdapter().getView(0, null, groups);
        GridView cells = group.findViewById(R.id.nest_grid_view_record_images);
        assertEquals(3, cells.getAdapter().getCount()); // the photo, then the add and edit tiles
        // Every cell, the photo and the two tiles alike, must carry an image view.
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            assertNotNull(cells.getAdapter().getView(i, null, cells).findViewById(R.id.iv_record_image));
        }
    }
}
