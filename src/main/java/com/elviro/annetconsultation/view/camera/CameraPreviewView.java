/*
 * Opens the camera when the surface is created and releases it when the surface is destroyed,
 * stopping any recording first. switchCamera closes the open camera and reopens the other facing
 * one, and startRecording hands the open camera to a MediaRecorder until stopRecording or a
 * failure releases the recorder and locks the camera back.
 */
package com.elviro.annetconsultation.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elviro.annetconsultation.util2.LogUtils;

/**
 * The camera picture while a short video is taken: the back camera at first (switchable to the
 * front one), and the recording with sound into a file.
 */
@SuppressWarnings("deprecation")
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Starts with the back camera; switchCamera toggles it between the back and front values.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            // On any failure the camera is released, so camera is null afterwards and
            // startRecording can try to open it again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        // Released before the other is opened, so only one camera is held at a time.
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    public void startRecording(String path) {
        if (camera == null) {
            openCamera();
        }
        if (camera == null) {
            return;
        }
        try {
            // unlock lets the MediaRecorder use the camera; the setter calls that follow keep the
            // order MediaRecorder requires: sources, then profile, then output file, then prepare
            // and start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P));
            // Recorded as rotation metadata: 270 degrees for the front camera, 90 for the back.
            recorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            recorder.setOutputFile(path);
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            // A failure anywhere drops the recorder and locks the camera again so the preview can
            // go on.
            releaseRecorder();
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped right after starting: nothing was recorded
                LogUtils.logExceptionMessage(e);
            }
            // The recorder is released whether or not stop succeeded.
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // lock returns the camera from the recorder to this view.
                camera.lock();
            } catch (RuntimeException ignored) {
                // the camera is already ours
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // the preview follows the surface
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping first lets the recorder let go of the camera before the camera is released.
        stopRecording();
        releaseCamera();
    }
}
