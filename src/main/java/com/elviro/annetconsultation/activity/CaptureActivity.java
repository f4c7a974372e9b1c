/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller. The
 * camera opens only when three things hold: camera permission is granted, the preview surface
 * exists, and no camera is already open. So startCamera is called from the permission grant,
 * onResume and surfaceCreated, and whichever of these comes last opens it; onPause and
 * surfaceDestroyed release it. Each preview frame goes to one shared ZXing reader. The first
 * successful decode stops the camera, attaches the text (plus a parsed bean for smart-input JSON)
 * and finishes with RESULT_OK.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫：用相机预览识别二维码，识别到后以RESULT_OK返回，extra "result" 为二维码的文字；
 * 电脑端智能录入的二维码（TYPE为AnnetSmartInput的JSON）另放一份 "smartInputInfoBean"。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 电脑端智能录入二维码的类型 */
    private static final String SMART_INPUT_TYPE = "AnnetSmartInput";
    /**
     * Request code given to PermissionHelper; the result comes back through
     * onRequestPermissionsResult below.
     */
    private static final int CAMERA_REQUEST = 10086;

    /**
     * One reader serves every frame; onPreviewFrame resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Null until surfaceCreated and again after surfaceDestroyed, so startCamera reads it as the
     * "surface ready" flag.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Non-null exactly while a camera is held, which also stops startCamera from opening a second
     * one.
     */
    private Camera camera;
    /**
     * Set only in onGranted and never cleared, so a later onResume reopens the camera without
     * asking again.
     */
    private boolean permitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.capture_title));
        SurfaceView surfaceView = findViewById(R.id.sv_capture);
        // The surface may be created before or after the permission grant; both paths end in
        // startCamera, which waits for the other condition.
        surfaceView.getHolder().addCallback(this);
        PermissionHelper.requestPermissions3(this, CAMERA_REQUEST, new String[]{Manifest.permission.CAMERA},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        permitted = true;
                        startCamera();
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialogWithMessage(CaptureActivity.this,
                                CommonUtil.getStringRes(R.string.camera_fail_tip));
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets the PermissionCallback passed in onCreate be invoked.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    /** 有权限且预览的画面已就绪时打开相机并开始预览 */
    private void startCamera() {
        // Example: the grant arrives before the surface, so this returns; surfaceCreated later
        // passes all three checks and opens the camera.
        if (!permitted || surfaceHolder == null || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview for portrait; the byte arrays given to
            // onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.logExceptionMessage(e);
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches onPreviewFrame for a
            // camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    /** 每一帧预览（NV21，前面是亮度）找二维码 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera parameter shadows the field; it is the device that produced this frame.
        if (data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 begins with width*height luminance bytes, the only part read below. Example: at
        // 640x480 the buffer needs at least 307,200 bytes, or the frame is skipped.
        if (data.length < size.width * size.height) {
            return;
        }
        // Uses the whole frame with no crop and no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            onDecoded(result.getText());
        } catch (ReaderException e) {
            // 这一帧里没有可读的二维码
        } finally {
            // Reset in finally so nothing from this attempt, decoded or not, carries into the next
            // frame.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // The camera is stopped first so a later frame cannot trigger a second onDecoded before
        // finish takes effect.
        stopCamera();
        Intent data = new Intent();
        // The raw text is always returned; the bean is added only for smart-input codes.
        data.putExtra("result", text);
        SmartInputInfoBean smartInputInfoBean = parseSmartInput(text);
        if (smartInputInfoBean != null) {
            data.putExtra("smartInputInfoBean", smartInputInfoBean);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static SmartInputInfoBean parseSmartInput(String text) {
        // A cheap prefix check skips Gson for ordinary text. Example: a plain word returns null
        // here; JSON whose TYPE is "AnnetSmartInput" yields the bean; JSON with any other TYPE
        // yields null.
        if (text == null || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            SmartInputInfoBean bean = new Gson().fromJson(text, SmartInputInfoBean.class);
            return bean != null && SMART_INPUT_TYPE.equals(bean.getTYPE()) ? bean : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
