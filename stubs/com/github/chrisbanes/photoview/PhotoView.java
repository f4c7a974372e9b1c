// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview; JitPack-only, served by no registry). The app
// only shows an image in it and listens for clicks; this view adds pinch zoom and drag on top of ImageView.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoom comes only from pinching (1x to 3x), and a drag is not stopped at the image's edges, unlike
 * PhotoView, which also zooms on double tap and keeps a dragged image within the view.
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaler;
    private float lastX;
    private float lastY;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(1f, Math.min(3f, scale * d.getScaleFactor()));
                float f = next / scale;
                scale = next;
                useMatrix();
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    private void useMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaler.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaler.isInProgress()) {
            matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return super.onTouchEvent(ev) || scale > 1f || scaler.isInProgress();
    }
}
