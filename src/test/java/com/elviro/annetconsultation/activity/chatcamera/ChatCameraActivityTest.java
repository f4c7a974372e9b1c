/*
 * Drives the chat camera screen through a record, switch-camera and stop cycle under Robolectric
 * shadows. Before the activity is built, a back-facing camera and a 480p camcorder profile are
 * registered for camera 0, so the preview view can open a camera and set up a MediaRecorder. After
 * each click the main looper is idled and the last toast is checked. The preview's private
 * recorder field shows whether a recording is in progress.
 */
package com.elviro.annetconsultation.activity.chatcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.view.camera.CameraPreviewView;
import com.elviro.hospital.szykyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ChatCameraActivityTest {

    /** Opened by its Intent, the camera screen records a short video into the video folder and stops. */
    @Test
    public void recordAShortVideo() {
        // Camera id 0 is registered as the back-facing camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A QUALITY_480P profile is added for camera 0, so a lookup of that quality for that
        // camera finds one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2_000_000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
        ChatCameraActivity camera = Robolectric.buildActivity(ChatCameraActivity.class).setup().get();
        CameraPreviewView preview = camera.findViewById(R.id.camera_preview_view);

        camera.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("开始录制", TestServer.lastToast());
        // recorder is private; a non-null value means recording has begun.
        MediaRecorder recorder = ReflectionHelpers.getField(preview, "recorder");
        assertNotNull(recorder);
        String path = shadowOf(recorder).getOutputPath();
        // The output must sit directly under the app's video directory with a .mp4 name; the path
        // itself is the failure message.
        assertTrue(path, path.startsWith(AppPaths.getVideoDir().getAbsolutePath() + "/") && path.endsWith(".mp4"));

        // Switching cameras while recording is refused with a toast.
        camera.findViewById(R.id.iv_change_camera).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("视频录制中", TestServer.lastToast());

        camera.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("结束录制", TestServer.lastToast());
        // Stopping releases the recorder and sets the field back to null.
        assertNull(ReflectionHelpers.getField(preview, "recorder"));
    }
}
