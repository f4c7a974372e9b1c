/*
 * A view that draws state its callers write straight into the public fields. Callers set the
 * bitmap and the three rectangles; translate or zoom then derives displayRect from destRect.
 * onDraw paints the bitmap, then the marks mapped from image to view coordinates through srcRect
 * and displayRect, then the doodle path. The marks and the doodle are separate: showNode and
 * showShapes replace the marks, while the doodle methods keep doodlePath and doodlePoints in step.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.image.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one DICOM image as the native renderer produced it: {@link #bitmap} (its used part
 * {@link #bitmapRect}) drawn into {@link #displayRect} on the view. {@link #srcRect} is the part of
 * the source image that the bitmap holds and {@link #destRect} where the renderer placed it, so
 * points of the image map to the view through them. Over the image: the AI marks (circles given in
 * image coordinates) and the doodle drawn with a finger (kept in view coordinates in
 * {@link #doodlePoints}).
 */
public class DicomView extends View {

    public Bitmap bitmap;
    public int cacheWidth;
    public int cacheHeight;
    public final Rect bitmapRect = new Rect();
    public final RectF srcRect = new RectF();
    public final RectF destRect = new RectF();
    public final RectF displayRect = new RectF();
    /**
     * Written only by a zoom that leaves part of the image visible; read by callers.
     */
    public final RectF zoomSrcRect = new RectF();
    public final RectF zoomDestRect = new RectF();
    /**
     * Holds the same points as doodlePath, so callers can read the stroke's coordinates.
     */
    public final List<PointF> doodlePoints = new ArrayList<>();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint doodlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path doodlePath = new Path();
    /**
     * Each entry is {x, y, radius} in image coordinates.
     */
    private final List<float[]> marks = new ArrayList<>();
    /**
     * Local touch doodling is ignored until startDoodle sets this.
     */
    private boolean doodling;
    private boolean remoteOperate;
    private int currentImageNo;
    /**
     * A value of 0 makes zoom fall back to the view's measured size.
     */
    private int viewWidth;
    private int viewHeight;

    public DicomView(Context context) {
        this(context, null);
    }

    public DicomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.RED);
        doodlePaint.setStyle(Paint.Style.STROKE);
        doodlePaint.setStrokeWidth(2 * density);
        doodlePaint.setColor(Color.YELLOW);
        setBackgroundColor(Color.BLACK);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setCurrentImageNo(int imageNo) {
        currentImageNo = imageNo;
    }

    public int getCurrentImageNo() {
        return currentImageNo;
    }

    /** 图像由同屏的另一端操作时为 true，此时不显示本端的涂鸦 */
    public void setRemoteOperate(boolean remote) {
        remoteOperate = remote;
    }

    /** 平移：在渲染位置上偏移 */
    public void translate(float offsetX, float offsetY) {
        // Starts from destRect every time, so offsets are not cumulative, e.g. translate(10, 0)
        // twice leaves the image 10 px right of the rendered position.
        displayRect.set(destRect);
        displayRect.offset(offsetX, offsetY);
        invalidate();
    }

    /**
     * 以 center 为中心按 rate 缩放渲染位置；zoomDestRect 为缩放后在视图内可见的部分，zoomSrcRect 为它对应的源图区域。
     * 返回 1 表示有可见部分，0 表示没有。
     */
    public int zoom(float rate, PointF center) {
        // Returns before any rectangle is changed when the rendered area or the rate is not
        // positive.
        if (destRect.width() <= 0 || destRect.height() <= 0 || rate <= 0) {
            return 0;
        }
        // Scales each edge's distance from the centre, e.g. destRect 0..100 with centre 50 and
        // rate 2 gives -50..150.
        RectF scaled = new RectF(
                center.x + (destRect.left - center.x) * rate,
                center.y + (destRect.top - center.y) * rate,
                center.x + (destRect.right - center.x) * rate,
                center.y + (destRect.bottom - center.y) * rate);
        displayRect.set(scaled);
        int width = viewWidth > 0 ? viewWidth : getWidth();
        int height = viewHeight > 0 ? viewHeight : getHeight();
        RectF visible = new RectF(scaled);
        // intersect shrinks visible to the part inside the view. When nothing overlaps,
        // displayRect is still updated and redrawn, but the zoom rectangles keep their old values.
        if (!visible.intersect(0, 0, width, height)) {
            invalidate();
            return 0;
        }
        // Source pixels per view pixel. Continuing the example with a 512-wide srcRect and view
        // width 100: 512 / 200 = 2.56, so the visible 0..100 maps to source 128..384.
        float scaleX = srcRect.width() / scaled.width();
        float scaleY = srcRect.height() / scaled.height();
        zoomDestRect.set(visible);
        zoomSrcRect.set(srcRect.left + (visible.left - scaled.left) * scaleX,
                srcRect.top + (visible.top - scaled.top) * scaleY,
                srcRect.left + (visible.right - scaled.left) * scaleX,
                srcRect.top + (visible.bottom - scaled.top) * scaleY);
        invalidate();
        return 1;
    }

    /**
     * Drops only the bitmap; the marks and the doodle stay.
     */
    public void resetBitmap() {
        bitmap = null;
        invalidate();
    }

    public void clearView() {
        bitmap = null;
        marks.clear();
        doodlePoints.clear();
        doodlePath.reset();
        invalidate();
    }

    /** 清除 AI 标注和涂鸦 */
    public void clearMarks() {
        // Keeps the bitmap, unlike clearView.
        marks.clear();
        doodlePoints.clear();
        doodlePath.reset();
        invalidate();
    }

    public void showNode(Node node) {
        // Replaces any earlier marks with this node's circle, or clears them when node is null.
        marks.clear();
        if (node != null) {
            marks.add(new float[]{node.getX(), node.getY(), node.getRadius()});
        }
        invalidate();
    }

    public void showShapes(List<PACSSmallPicBean.ShapeDesc> shapes) {
        // Replaces the marks with one circle per shape; a null list just clears them.
        marks.clear();
        if (shapes != null) {
            for (PACSSmallPicBean.ShapeDesc shape : shapes) {
                marks.add(new float[]{shape.getxPos(), shape.getyPos(), shape.getRadii()});
            }
        }
        invalidate();
    }

    public void startDoodle() {
        doodling = true;
    }

    public void stopDoodle() {
        // Ending the mode also erases the current stroke.
        doodling = false;
        doodlePoints.clear();
        doodlePath.reset();
        invalidate();
    }

    public void doodleDown(float x, float y) {
        if (!doodling) {
            return;
        }
        // Each new touch stroke replaces the previous one.
        doodlePoints.clear();
        doodlePath.reset();
        doodlePoints.add(new PointF(x, y));
        doodlePath.moveTo(x, y);
        invalidate();
    }

    public void doodleMove(float x, float y) {
        if (!doodling) {
            return;
        }
        doodlePoints.add(new PointF(x, y));
        doodlePath.lineTo(x, y);
        invalidate();
    }

    public void doodleUp(float x, float y) {
        // The last point is added like a move.
        doodleMove(x, y);
    }

    /** 画出另一端发来的涂鸦（视图坐标 x0,y0,x1,y1…）；clearFirst 时先清掉已有的 */
    public void drawDoodle(float[] coords, boolean clearFirst) {
        if (clearFirst) {
            doodlePoints.clear();
            doodlePath.reset();
        }
        // Reads the array in pairs, so a trailing odd value is ignored. Unlike the touch methods,
        // this does not check the doodling flag.
        for (int i = 0; i + 1 < coords.length; i += 2) {
            if (i == 0) {
                // Without clearFirst, a moveTo starts a new subpath rather than joining the old
                // stroke.
                doodlePath.moveTo(coords[i], coords[i + 1]);
            } else {
                doodlePath.lineTo(coords[i], coords[i + 1]);
            }
            doodlePoints.add(new PointF(coords[i], coords[i + 1]));
        }
        invalidate();
    }

    private float toViewX(float imageX) {
        // e.g. srcRect left 0 and width 512 with displayRect left 10 and width 256: image x 100
        // maps to 10 + 100 × 0.5 = 60. An empty srcRect passes the value through unchanged.
        return srcRect.width() <= 0 ? imageX
                : displayRect.left + (imageX - srcRect.left) * displayRect.width() / srcRect.width();
    }

    private float toViewY(float imageY) {
        return srcRect.height() <= 0 ? imageY
                : displayRect.top + (imageY - srcRect.top) * displayRect.height() / srcRect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            // An empty bitmapRect draws the whole bitmap, and an empty displayRect stretches it
            // over the whole view.
            Rect from = bitmapRect.isEmpty() ? null : bitmapRect;
            RectF to = displayRect.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : displayRect;
            canvas.drawBitmap(bitmap, from, to, bitmapPaint);
        }
        // Radii use the horizontal scale only, with a 4 px floor so small marks stay visible.
        float scale = srcRect.width() <= 0 ? 1 : displayRect.width() / srcRect.width();
        for (float[] mark : marks) {
            canvas.drawCircle(toViewX(mark[0]), toViewY(mark[1]), Math.max(4, mark[2] * scale), markPaint);
        }
        // The doodle is hidden only while remote operation and local doodling are both on.
        if (!remoteOperate || !doodling) {
            canvas.drawPath(doodlePath, doodlePaint);
        }
    }
}
