/*
 * Feeds made-up camera preview frames to the QR scanning screen and checks what it hands back.
 * scanning() grants the camera permission, starts the activity, and fires the surface callbacks by
 * hand so the screen starts its camera preview. It then sets the preview size to match the frames,
 * and each test pushes one frame through the camera shadow's preview callback. A frame with a code
 * must finish the screen with RESULT_OK, the text and a released camera, while a blank frame must
 * leave it open.
 */
package com.elviro.annetconsultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.hospital.szykyy.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A QR code read from the camera's preview and handed back. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * The frame buffers are laid out for this size, and scanning() sets the camera's preview size
     * to match.
     */
    private static final int W = 320;
    private static final int H = 240;

    /** A preview frame (NV21) showing the code on white. */
    private static byte[] frame(String text) throws Exception {
        // ZXing encodes the text as a 200x200 matrix of dark and light modules.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, so 320x240
        // needs 320*240*3/2 = 115200 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // 0xFF in every byte makes the luminance plane white behind the code.
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Dark modules set luminance to 0, shifted 60 columns right and 20 rows down;
                // module (0,0) lands at byte 20*320+60 = 6460, and the last row used is 219,
                // inside the 240-row plane.
                if (code.get(x, y)) nv21[(y + 20) * W + x + 60] = 0;
            }
        }
        return nv21;
    }

    private static CaptureActivity scanning() {
        // Granted first, so the permission is already held when the screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = activity.findViewById(R.id.sv_capture);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric makes no real surface, so every callback the screen registered on the fake
        // holder is told the surface exists. The preview assertion below depends on that.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The screen's camera is read from its field named "camera" by reflection, so these tests
        // depend on that field name.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Sets the preview size the frames are laid out for.
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        assertTrue(shadowOf(camera).isPreviewing());
        return activity;
    }

    @Test
    public void handsBackTheCodesText() throws Exception {
        CaptureActivity activity = scanning();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // invokePreviewCallback hands the bytes to the callback the screen registered, as a
        // running preview would.
        shadowOf(camera).invokePreviewCallback(frame("AnnetSmartNote;10.20.30.52;8443;5b2f0c9e6d1a4e7f"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AnnetSmartNote;10.20.30.52;8443;5b2f0c9e6d1a4e7f", shadowOf(activity).getResultIntent().getStringExtra("result"));
        // A plain-text code yields no SmartInputInfoBean, so that extra is absent.
        assertNull(shadowOf(activity).getResultIntent().getSerializableExtra("smartInputInfoBean"));
        // A successful scan must also release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * A JSON payload with IP, PORT, TOKEN and TYPE fields is also parsed into a
     * SmartInputInfoBean, whose token and IP are checked.
     */
    @Test
    public void aSmartInputCodeAlsoGivesThePc() throws Exception {
        CaptureActivity activity = scanning();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        shadowOf(camera).invokePreviewCallback(frame("{\"IP\":\"10.20.30.41\",\"PORT\":\"9100\",\"TOKEN\":\"7f3a9c21e8b64d05\",\"TYPE\":\"AnnetSmartInput\"}"));
        SmartInputInfoBean pc = (SmartInputInfoBean) shadowOf(activity).getResultIntent().getSerializableExtra("smartInputInfoBean");
        assertEquals("7f3a9c21e8b64d05", pc.getTOKEN());
        assertEquals("10.20.30.41", pc.getIP());
    }

    @Test
    public void aFrameWithoutCodeKeepsScanning() throws Exception {
        CaptureActivity activity = scanning();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // The same white buffer with no modules drawn, so there is nothing to decode.
        byte[] blank = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(blank, (byte) 0xFF);
        shadowOf(camera).invokePreviewCallback(blank);
        // The screen must stay open, waiting for the next frame.
        assertTrue(!activity.isFinishing());
    }
}
