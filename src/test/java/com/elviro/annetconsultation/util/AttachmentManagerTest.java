/*
 * Drives the attachment paths against the per-test TestServer. It covers a signature drawn in
 * HandWrittenActivity and uploaded, a record's voice fetched when MedicalRecordActivity opens, and
 * two records' voices fetched together through AttachmentManager.downloadAll. It also runs two
 * AttachmentTool lookups on local data only. Uploads are checked by finding the object under its
 * key in the server's ossObjects table and comparing its Base64 data with the local file.
 * Downloads are checked by seeding ossObjects first and reading the saved file back. Asynchronous
 * work is waited for with TestServer.await, which idles the main looper.
 */
package com.elviro.annetconsultation.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.tools.AttachmentTool;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import server.Store;
import server.TestServer;

/** Attachments put in the cloud storage and fetched from it (AttachmentManager, FileTransfer, OssClientProvider). */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerTest {

    /**
     * The rule starts a new server on a free port for each test and points app.server at it, so
     * objects inserted in one test are never seen by another.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The storage client is kept in a static field: built afresh for each test's server. */
    @Before
    public void freshStorageClient() {
        // Each test's server listens on a new port and is stopped afterwards, so a client left
        // from an earlier test would target a server that is gone.
        OssClientProvider.ossClient = null;
    }

    /**
     * Sends one synthetic touch event to the view, with the same down and event time and meta
     * state 0, so a test can draw without a real touch stream.
     */
    private static void stroke(View pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(e);
        // The event is recycled only after dispatchTouchEvent has returned, because the view no
        // longer needs it by then.
        e.recycle();
    }

    /** The signature drawn on the pad goes up as a round's attachment; the pad hands it back once stored. */
    @Test
    public void signatureIsUploaded() throws Exception {
        SignedIn.asDoctor();
        HandWrittenActivity pad = Robolectric.buildActivity(HandWrittenActivity.class).setup().get();
        View board = pad.findViewById(R.id.view_hand_written);
        // Down, move and up form a single stroke from (10,10) to (60,40), so the pad holds a drawn
        // line before confirm is pressed.
        stroke(board, MotionEvent.ACTION_DOWN, 10, 10);
        stroke(board, MotionEvent.ACTION_MOVE, 60, 40);
        stroke(board, MotionEvent.ACTION_UP, 60, 40);
        pad.findViewById(R.id.tv_hand_written_confirm).performClick();
        // The pad finishes once the signature is stored, so the looper is idled until isFinishing
        // holds, for up to 30 s.
        TestServer.await("the signature stored", pad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Attachment signed = (Attachment) shadowOf(pad).getResultIntent().getSerializableExtra("attachment");
        // The key returned in the result intent must start with the round-attachment prefix, which
        // fixes where the upload lands.
        assertTrue(signed.getAttachmentUrl().startsWith("annetConsultation/remoteRoundAttachment/"));
        // Looking the key up in ossObjects proves the bytes reached the storage, not just that the
        // pad returned a result.
        JsonObject stored = server.store().find("ossObjects", "key", signed.getAttachmentUrl());
        assertNotNull(stored);
        // The file the pad wrote locally and the Base64 data the server kept must match byte for
        // byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(signed.getAttachmentLocal()).toPath()),
                Base64.getDecoder().decode(Store.text(stored, "data")));
    }

    /** A consultation record's voice attachment is fetched from the storage into the record's folder when it opens. */
    @Test
    public void recordVoiceIsDownloaded() throws Exception {
        // The download is exercised with external storage mounted, the state a device is in while
        // the app runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedIn.asDoctor();
        byte[] voice = "ID3 voice of the record".getBytes(StandardCharsets.UTF_8);
        // The saved file is named after the key's last segment, M9001_1.mp3, and placed under a
        // folder named after the record id, giving recordDir + "M9001/M9001_1.mp3".
        String key = "annetConsultation/medicalRecordAttachment/20240312/M9001_1.mp3";
        JsonObject object = new JsonObject();
        object.addProperty("key", key);
        object.addProperty("contentType", "audio/mpeg");
        object.addProperty("data", Base64.getEncoder().encodeToString(voice));
        server.store().insert("ossObjects", object);

        Attachment attachment = new Attachment("1", key, "", "", "");
        attachment.setRecordId("M9001");
        // Attribute "2" is what this test gives the voice attachment, and the record id ties it to
        // the M9001 folder.
        attachment.setAttachmentAttribute("2");
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M9001");
        record.setRECORD_MODE(2);
        record.setAttachments(attachments);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalRecordActivity.class)
                .putExtra("medicalRecordBean", record);
        // setup runs the activity through creation and resume, so opening the record is what
        // triggers the fetch; the test calls nothing on the activity afterwards.
        Robolectric.buildActivity(MedicalRecordActivity.class, intent).setup();

        File saved = new File(AppPaths.recordDir + "M9001/M9001_1.mp3");
        // The file appears asynchronously, so await idles the main looper every 10 ms until the
        // file exists or 30 s pass.
        TestServer.await("the voice saved", saved::exists);
        assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
    }

    /** Two records' voices fetched in one list land each in its own record's folder. */
    @Test
    public void voicesOfTwoRecordsKeepTheirFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedIn.asDoctor();
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (String id : new String[] {"M9101", "M9102"}) {
            String key = "annetConsultation/medicalRecordAttachment/20240312/" + id + "_1.mp3";
            JsonObject object = new JsonObject();
            object.addProperty("key", key);
            object.addProperty("contentType", "audio/mpeg");
            // Each object's data is the bytes of its own record id, so a voice saved into the
            // other record's folder would fail the byte comparison.
            object.addProperty("data", Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8)));
            server.store().insert("ossObjects", object);
            attachments.add(new Attachment(id, "", "1", key, "", "", ""));
        }
        // Both attachments are passed in one call with an empty callback; the test watches each
        // attachment's isDownloadSuccess instead.
        new AttachmentManager().downloadAll(attachments, 1, attachment -> { });

        TestServer.await("both voices saved",
                () -> attachments.get(0).isDownloadSuccess() && attachments.get(1).isDownloadSuccess());
        for (String id : new String[] {"M9101", "M9102"}) {
            // For example, M9102 must land at recordDir + "M9102/M9102_1.mp3" holding the bytes of
            // "M9102".
            File saved = new File(AppPaths.recordDir + id + "/" + id + "_1.mp3");
            assertArrayEquals(id.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
        }
    }

    /** A list without a hand-drawn attachment (attribute "3") has none to give. */
    @Test
    public void noHandwrittenAttachment() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        // The only attachment carries "2", not the hand-drawn "3", so the lookup must return null
        // rather than the first element.
        attachments.add(new Attachment("2"));
        assertNull(new AttachmentTool().getHandwrittenAttachment(attachments));
    }

    /** A consultation's saved images are listed from its folder, though the folder holds a subfolder. */
    @Test
    public void savedImagesBesideASubfolder() throws Exception {
        File folder = new File(FileAccessor.DOWNLOAD_ATTACHMENT + "C77/");
        // The thumbs subfolder sits beside the image, so the listing has to leave directories out
        // rather than count them or fail on them.
        new File(folder, "thumbs").mkdirs();
        // A one-byte file is enough because the test only counts the images listed.
        Files.write(new File(folder, "C77_1.jpg").toPath(), new byte[] {1});
        ArrayList<Attachment> images = new AttachmentTool().getClassificationAttachment("C77",
                AttachmentTool.CONSULTATION_TYPE, AttachmentTool.IMAGE_ATTACHMENTS);
        // Exactly one result: the .jpg is counted and the thumbs folder is not.
        assertEquals(1, images.size());
    }
}
