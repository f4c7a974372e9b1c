/*
 * Draws the camera scanning overlay: a mask around the framing rectangle from CameraController, a
 * moving scan line, corner brackets and the candidate points found while decoding. Points arrive
 * through addPossiblePoint, which ResultPointForwarder calls. onDraw takes those points under the
 * same lock. While no code bitmap is set, onDraw schedules its own next redraw of the frame area
 * after 100 ms, and this loop is what moves the scan line. clearBitmap removes the bitmap and
 * invalidates the view, so drawing and the loop start again.
 */
package cn.org.bjca.signet.component.qr.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import qrcode.camera.CameraController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

@SuppressLint("DrawAllocation")
public final class ScanOverlayView extends View {

    /**
     * Shared by all drawing steps, so each step sets its color or alpha again before use.
     */
    private final Paint paint;
    /**
     * Scan line image decoded from assets in the constructor; its height sets the line's height,
     * and its width is stretched to the frame.
     */
    private Bitmap scanLineBitmap;
    /**
     * Top edge of the scan line in view coordinates; set to the frame top on the first draw and
     * moved 10 px per animated frame.
     */
    private int scanLineY;
    private int bitmapWidth;
    private int bitmapHeight;
    private Rect scanLineRect;
    /**
     * When non-null, drawn in the frame instead of the scan line, and the mask takes a different
     * color.
     */
    private Bitmap codeBitmap;
    /**
     * Points drawn in the previous frame, drawn again as smaller dots; null when the previous
     * frame had none.
     */
    private Collection<ResultPoint> lastPoints;
    /**
     * Becomes true on the first draw that gets a framing rect, so scanLineY is set to the frame
     * top only once.
     */
    private boolean scanStarted;
    private Rect bitmapBounds;
    /**
     * Points reported since the last draw. onDraw replaces it with a new set each time it draws
     * them, and access is locked on this view.
     */
    private Collection<ResultPoint> possiblePoints;

    public ScanOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        getResources();
        AssetManager assetManager = context.getAssets();

        InputStream is = null;
        try {
            is = assetManager.open("qrcode_scan_line.png");
        } catch (IOException e) {
        }

        //加载扫描线样式图片
        Drawable bmpDrawable = null;
        // The drawable is fully decoded here, so the stream can be closed right after.
        bmpDrawable = Drawable.createFromStream(is, null);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        Bitmap bitmap = null;
        // A bitmap drawable gives its bitmap directly; a nine-patch is drawn once at its intrinsic
        // size into a new bitmap.
        if (bmpDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) bmpDrawable).getBitmap();
        } else if (bmpDrawable instanceof NinePatchDrawable) {
            // An opacity value of -1 selects RGB_565; any other value selects ARGB_8888.
            Bitmap.Config config = bmpDrawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(
                    bmpDrawable.getIntrinsicWidth(),
                    bmpDrawable.getIntrinsicHeight(),
                    config);
            Canvas canvas = new Canvas(bitmap);
            bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
            bmpDrawable.draw(canvas);
        }

        scanLineBitmap = bitmap;
        bitmapWidth = scanLineBitmap.getWidth();
        bitmapHeight = scanLineBitmap.getHeight();
        // Source rectangle covering the whole scan line image, reused on every draw.
        bitmapBounds = new Rect(0, 0, bitmapWidth, bitmapHeight);
        possiblePoints = new HashSet<ResultPoint>(5);
    }

    /**
     * With the bitmap removed, the next onDraw draws the scan line again and restarts the 100 ms
     * redraw loop.
     */
    public final void clearBitmap() {
        codeBitmap = null;
        invalidate();
    }

    public final void addPossiblePoint(ResultPoint rp) {
        // Uses the same monitor that onDraw holds while swapping sets, so a point is never added
        // to a set that is being drawn.
        synchronized (this) {
            possiblePoints.add(rp);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(Canvas canvas) {

        // If the controller throws or has no framing rect yet, nothing is drawn and no redraw is
        // scheduled. The overlay then stays blank until something else invalidates it.
        Rect framingRect = null;
        try {
            framingRect = CameraController.getInstance().getFramingRect();
        } catch (Exception e) {
            return;
        }
        if (framingRect == null) {
            return;
        }
        if (!this.scanStarted) {
            this.scanStarted = true;
            this.scanLineY = framingRect.top;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The mask color depends on whether a code bitmap is shown.
        this.paint.setColor(this.codeBitmap != null ? -1342177280 : 1610612736);
        // Four rectangles cover everything outside the frame: full-width bands above and below,
        // and strips to the left and right. The +1 keeps the frame's right and bottom edge lines
        // uncovered.
        canvas.drawRect(0.0F, 0.0F, (float) width, (float) framingRect.top, paint);
        canvas.drawRect(0.0F, (float) framingRect.top, (float) framingRect.left, (float) (framingRect.bottom + 1), paint);
        canvas.drawRect((float) (framingRect.right + 1), (float) framingRect.top, (float) width, (float) (framingRect.bottom + 1), paint);
        canvas.drawRect(0.0F, (float) (framingRect.bottom + 1), (float) width, (float) height, paint);
        if (this.codeBitmap != null) {
            this.paint.setAlpha(255);
            canvas.drawBitmap(this.codeBitmap, (float) framingRect.left, (float) framingRect.top, paint);
        } else {
            // Example: with frame top 200 and bottom 500, the line is drawn at 210, 220, … 490.
            // The step that reaches 500 resets it to 200.
            this.scanLineY += 10;
            if (this.scanLineY >= framingRect.bottom) {
                this.scanLineY = framingRect.top;
            }

            // The image is stretched to the frame width and keeps its own height, so near the
            // bottom it can reach below the frame.
            this.scanLineRect = new Rect(framingRect.left, this.scanLineY, framingRect.right, this.scanLineY + this.bitmapHeight);
            canvas.drawBitmap(this.scanLineBitmap, this.bitmapBounds, this.scanLineRect, (Paint) null);
            // Corner brackets: each corner gets two bars, 5 px thick and 40 px long.
            paint.setColor(-16747573);
            canvas.drawRect((float) framingRect.left, (float) framingRect.top, (float) (framingRect.left + 5), (float) (framingRect.top + 40), paint);
            canvas.drawRect((float) framingRect.left, (float) framingRect.top, (float) (framingRect.left + 40), (float) (framingRect.top + 5), paint);
            canvas.drawRect((float) (framingRect.right - 5), (float) framingRect.top, (float) (framingRect.right + 1), (float) (framingRect.top + 40), paint);
            canvas.drawRect((float) (framingRect.right - 40), (float) framingRect.top, (float) framingRect.right, (float) (framingRect.top + 5), paint);
            canvas.drawRect((float) framingRect.left, (float) (framingRect.bottom - 39), (float) (framingRect.left + 5), (float) (framingRect.bottom + 1), paint);
            canvas.drawRect((float) framingRect.left, (float) (framingRect.bottom - 5), (float) (framingRect.left + 40), (float) (framingRect.bottom + 1), paint);
            canvas.drawRect((float) (framingRect.right - 5), (float) (framingRect.bottom - 39), (float) (framingRect.right + 1), (float) (framingRect.bottom + 1), paint);
            canvas.drawRect((float) (framingRect.right - 40), (float) (framingRect.bottom - 5), (float) framingRect.right, (float) (framingRect.bottom + 1), paint);
            // The current set is replaced by an empty one under the lock. addPossiblePoint then
            // writes into the new set while this frame draws the old one.
            synchronized (this) {
            Collection<ResultPoint> currentPoints = this.possiblePoints;
            Collection<ResultPoint> currentLastPoints = this.lastPoints;
            if (currentPoints.isEmpty()) {
                this.lastPoints = null;
            } else {
                this.possiblePoints = new HashSet(5);
                this.lastPoints = currentPoints;
                this.paint.setAlpha(255);
                this.paint.setColor(-1056964864);
                Iterator pointIterator = currentPoints.iterator();

                while (pointIterator.hasNext()) {
                    ResultPoint point = (ResultPoint) pointIterator.next();
                    // Point coordinates are relative to the frame, hence the left/top offset;
                    // current points are drawn with radius 6.
                    canvas.drawCircle(framingRect.left + point.getX(), framingRect.top + point.getY(), 6.0F, this.paint);
                }
            }

            // Points from the previous frame are drawn again with radius 3, so each point stays
            // visible for one more frame as a smaller dot.
            if (currentLastPoints != null) {
                this.paint.setAlpha(127);
                this.paint.setColor(-1056964864);
                Iterator lastPointIterator = currentLastPoints.iterator();

                while (lastPointIterator.hasNext()) {
                    ResultPoint point = (ResultPoint) lastPointIterator.next();
                    canvas.drawCircle(framingRect.left + point.getX(), framingRect.top + point.getY(), 3.0F, this.paint);
                }
            }

            }

            // Only the frame area is invalidated, after 100 ms; this happens only while codeBitmap
            // is null.
            this.postInvalidateDelayed(100L, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        }
    }
}
