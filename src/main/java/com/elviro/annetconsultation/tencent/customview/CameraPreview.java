package com.elviro.annetconsultation.tencent.customview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elviro.annetconsultation.utils.LogUtil;

import java.io.IOException;

/**
 * Shows the preview of a camera supplied by the caller. This view never opens or releases the
 * camera, and surfaceDestroyed leaves it untouched.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            // A null camera leaves the surface blank instead of throwing.
            if (null == mCamera) {
                return;
            }
            LogUtil.info(CameraPreview.class, "surfaceCreated");
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.info(CameraPreview.class, "摄像头预览设置失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Make sure to stop the preview before resizing or reformatting it.
        LogUtil.info(CameraPreview.class, "width = " + w + ",height = " + h);
        if (mCamera == null || mHolder.getSurface() == null) {
            // preview surface does not exist
            LogUtil.info(CameraPreview.class, "preview surface does not exist");
            return;
        }
        // stop preview before making changes
        try {
            // A failure here is only logged, so the restart below still runs.
            mCamera.stopPreview();
        } catch (Exception e) {
            LogUtil.info(CameraPreview.class, "tried to stop a non-existent preview");
            e.printStackTrace();
        }
        // set rotation and restart the preview
        try {
            mCamera.setPreviewDisplay(mHolder);
            // The rotation is always 90 degrees, whatever the device orientation or camera facing.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
            // start preview with new settings
            mCamera.setPreviewDisplay(holder);
            // Any failure while reconfiguring is only logged, and the preview then stays stopped.
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.info(CameraPreview.class, "摄像头预览开启失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

}
