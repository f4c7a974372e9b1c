/*
 * Tests the clinical-photo screen across its two tabs, the signed-in doctor's own photos and those
 * of the focus patient, and follows a new photo from the camera Intent to its upload. Sign-in runs
 * before each test. The focus patient and the static storage client are cleared after each test,
 * and the client is also nulled during a test so it is built again for the current server. The
 * capture tests write a small file where the screen expects the camera's output, deliver the
 * activity result, and then look in the store for the attachment record and its uploaded object.
 */
package com.elviro.annetconsultation.activity.cameramodenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.cameramodepreview.CameraModePreviewActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.tools.ALiYunOSSClient;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;
import server.TestServer;

/** The clinical photos I took, and those of the patient in focus (with taking one). */
@RunWith(RobolectricTestRunner.class)
public class CameraModeNewActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void signIn() {
        SignedIn.asDoctor();
    }

    /** The hospital in focus and the storage client are kept in static fields: none left for the next test. */
    @After
    public void noFocus() {
        MediaTests.noPatient();
        ALiYunOSSClient.ossClient = null;
    }

    /**
     * Counts adapter items, which on the patient tab include the camera and select tiles, not just
     * photos.
     */
    private static int items(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_camera_mode);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void listsMyPhotosThenThePatientsWithCameraAndSelectTiles() {
        MediaTests.focusPatient();
        CameraModeNewActivity activity = Robolectric.buildActivity(CameraModeNewActivity.class).setup().get();
        // Three is the number of photos the server holds for this doctor.
        TestServer.await("my photos", () -> items(activity) == 3);

        activity.findViewById(R.id.tv_camera_mode_patient).performClick();
        // P0001's three photos (mine and a colleague's), then the camera and select tiles
        TestServer.await("the patient's photos", () -> items(activity) == 5);

        RecyclerView list = activity.findViewById(R.id.rv_camera_mode);
        // The list is measured and laid out by hand so that getChildAt returns a real row to
        // click; 1080 by 1920 only sets the layout bounds.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The first child is a photo, and clicking it opens the preview with a photo mode extra.
        list.getChildAt(0).performClick();
        Intent preview = MediaTests.awaitStarted(activity, CameraModePreviewActivity.class);
        assertNotNull(preview.getSerializableExtra("photoMode"));
    }

    @Test
    public void aPhotoTakenIsUploadedAndKeptForThePatient() throws Exception {
        MediaTests.focusPatient();
        // With myImageMode false the screen opens on the patient tab, hence the wait for five
        // items.
        CameraModeNewActivity activity = Robolectric.buildActivity(CameraModeNewActivity.class,
                new Intent().putExtra("myImageMode", false)).setup().get();
        TestServer.await("the patient's photos", () -> items(activity) == 5);

        ALiYunOSSClient.ossClient = null; // kept in a static field: built afresh for this test's server
        activity.showTipDialog();
        MediaTests.tapDialog("拍照");
        // The take-photo choice starts the image-capture Intent for a result.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture where the screen asked
        String path = ReflectionHelpers.getField(activity, "photoPath");
        // The output file is written before the result is delivered, the same order a real capture
        // follows.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // RESULT_OK with null data: the screen finds the picture through photoPath, not through
        // the Intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // Six items: the five from before plus the uploaded photo.
        TestServer.await("the new photo", () -> items(activity) == 6);
        // The record is matched by file name at the end of its URL. Its owner must be 10001, and
        // its URL must also be a key among the stored objects, which ties the record to the
        // upload.
        JsonObject photo = server.store().findAll("photoAttachments", "patientSno", "P0001").stream()
                .filter(p -> Store.text(p, "attachmentUrl").endsWith(new File(path).getName())).findFirst().orElse(null);
        assertNotNull(photo);
        assertEquals("10001", Store.text(photo, "attachmentOwner"));
        assertNotNull(server.store().find("ossObjects", "key", Store.text(photo, "attachmentUrl")));
    }

    /** The screen rebuilt while the camera is open (a rotation, or the system reclaiming it) still uploads the photo. */
    @Test
    public void aPhotoTakenWhileTheScreenIsRebuiltIsUploaded() throws Exception {
        MediaTests.focusPatient();
        ActivityController<CameraModeNewActivity> controller = Robolectric.buildActivity(CameraModeNewActivity.class,
                new Intent().putExtra("myImageMode", false)).setup();
        TestServer.await("the patient's photos", () -> items(controller.get()) == 5);
        ALiYunOSSClient.ossClient = null;
        // where takePhoto asks the camera to write (its own test above goes through the camera)
        String path = new File(controller.get().getCacheDir(), "20240310150000.jpg").getAbsolutePath();
        // The path is set only on the first instance, so the rebuilt one has it only if the screen
        // saves and restores it across recreate.
        ReflectionHelpers.setField(controller.get(), "photoPath", path);
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // recreate destroys the activity and builds a new one from its saved state.
        controller.recreate();
        CameraModeNewActivity activity = controller.get();
        TestServer.await("the patient's photos again", () -> items(activity) == 5);
        // No start was recorded on the new instance, so the result goes straight to
        // onActivityResult with 1201, the request code the screen acts on.
        shadowOf(activity).callOnActivityResult(1201, Activity.RESULT_OK, null);
        TestServer.await("the new photo", () -> items(activity) == 6);
    }

    @Test
    public void thePatientTabNeedsAPatientInFocus() {
        // The focus is cleared here as well, so no patient is in focus.
        MediaTests.noPatient();
        CameraModeNewActivity activity = Robolectric.buildActivity(CameraModeNewActivity.class).setup().get();
        TestServer.await("my photos", () -> items(activity) == 3);
        activity.findViewById(R.id.tv_camera_mode_patient).performClick();
        // The toast is posted on the main looper; idling it runs the post before the last toast is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请先选择患者", TestServer.lastToast());
        // The refused switch leaves the mine tab selected.
        assertTrue(activity.findViewById(R.id.tv_camera_mode_mine).isSelected());
    }
}
